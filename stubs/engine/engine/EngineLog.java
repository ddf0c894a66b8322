// Stand-in for the native engine (libmortargame): the one ordered log of every native call the Java
// side makes, as "Class.method(arg1, arg2, ...)"; the start prints it and tests read it.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineLog {
	private static final List<String> s_entries = new ArrayList<String>();

	private EngineLog() {
	}

	/** Appends "className.method(args)": String.valueOf each argument, arrays as Arrays.toString. */
	public static synchronized void add(String className, String method, Object... args) {
		StringBuilder entry = new StringBuilder(className).append('.').append(method).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				entry.append(", ");
			}
			if (args[i] != null && args[i].getClass().isArray()) {
				String array = Arrays.deepToString(new Object[] { args[i] });
				entry.append(array, 1, array.length() - 1);
			} else {
				entry.append(String.valueOf(args[i]));
			}
		}
		s_entries.add(entry.append(')').toString());
	}

	public static synchronized List<String> entries() {
		return new ArrayList<String>(s_entries);
	}

	/** Empties the log and resets the engine's answers (a pending quit request). */
	public static synchronized void clear() {
		s_entries.clear();
		ShadowNativeGameLib.reset();
	}

	public static synchronized boolean contains(String entry) {
		return s_entries.contains(entry);
	}

	/** The entries that begin with prefix, e.g. "NativeGameLib.keyEvent(", in order. */
	public static synchronized List<String> startingWith(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String entry : s_entries) {
			if (entry.startsWith(prefix)) {
				found.add(entry);
			}
		}
		return found;
	}
}
