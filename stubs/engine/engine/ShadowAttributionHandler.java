// Stand-in for the native engine (libmortargame): AttributionHandler's native method, logged in
// EngineLog; the engine takes every attribution (true).
package engine;

import com.taltatia.mortar.AttributionHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AttributionHandler.class)
public class ShadowAttributionHandler {
	@Implementation
	protected static boolean HandleAttributionNative(String attributionData) {
		EngineLog.add("AttributionHandler", "HandleAttributionNative", attributionData);
		return true;
	}
}
