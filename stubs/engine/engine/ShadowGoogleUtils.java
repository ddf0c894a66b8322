// Stand-in for the native engine (libmortargame): GoogleUtils' native callbacks, logged in EngineLog.
package engine;

import com.taltatia.mortar.GoogleUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleUtils.class)
public class ShadowGoogleUtils {
	@Implementation
	protected static void OnShareFinished(int result) {
		EngineLog.add("GoogleUtils", "OnShareFinished", result);
	}

	@Implementation
	protected static void getHBID_Finished(String id) {
		EngineLog.add("GoogleUtils", "getHBID_Finished", id);
	}

	@Implementation
	protected static void DumpLogcat_Finished() {
		EngineLog.add("GoogleUtils", "DumpLogcat_Finished");
	}
}
