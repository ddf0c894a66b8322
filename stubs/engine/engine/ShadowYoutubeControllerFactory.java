// Stand-in for the native engine (libmortargame): YoutubeController.Factory's native error report,
// logged in EngineLog.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.taltatia.mortar.youtube.YoutubeController$Factory")
public class ShadowYoutubeControllerFactory {
	@Implementation
	protected static void native_ReportNativeError(long ownerPtr, int error) {
		EngineLog.add("YoutubeController.Factory", "native_ReportNativeError", ownerPtr, error);
	}
}
