// Stand-in for the native engine (libmortargame): GGSProvider's native callbacks, logged in EngineLog.
package engine;

import com.taltatia.mortar.GGSProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GGSProvider.class)
public class ShadowGGSProvider {
	@Implementation
	protected static void GotServerAuthCodeNative(String id) {
		EngineLog.add("GGSProvider", "GotServerAuthCodeNative", id);
	}

	@Implementation
	protected static void GotResponseNative() {
		EngineLog.add("GGSProvider", "GotResponseNative");
	}

	@Implementation
	protected static void GotPlayerIdNative(String id) {
		EngineLog.add("GGSProvider", "GotPlayerIdNative", id);
	}

	@Implementation
	protected static void RcvDataNative(byte[] data, int result) {
		EngineLog.add("GGSProvider", "RcvDataNative", data, result);
	}

	@Implementation
	protected static void WriteDataResultNative(int result) {
		EngineLog.add("GGSProvider", "WriteDataResultNative", result);
	}
}
