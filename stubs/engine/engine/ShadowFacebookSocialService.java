// Stand-in for the native engine (libmortargame): FacebookSocialService's native callbacks, logged in
// EngineLog.
package engine;

import com.taltatia.bricknet.FacebookSocialService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookSocialService.class)
public class ShadowFacebookSocialService {
	@Implementation
	protected static void ShareFinishedNative(int iStatus) {
		EngineLog.add("FacebookSocialService", "ShareFinishedNative", iStatus);
	}

	@Implementation
	protected static void SendRequestFinishedNative(int iStatus, String[] requestIDs, int numRequests) {
		EngineLog.add("FacebookSocialService", "SendRequestFinishedNative", iStatus, requestIDs, numRequests);
	}
}
