// Stand-in for the native engine (libmortargame): com.taltatia.bricknet.FacebookAndroid's native
// callbacks, logged in EngineLog as "bricknet.FacebookAndroid.X(...)" (the mortar one's: "FacebookAndroid").
package engine;

import com.taltatia.bricknet.FacebookAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookAndroid.class)
public class ShadowBricknetFacebookAndroid {
	private static final String CLASS = "bricknet.FacebookAndroid";

	@Implementation
	protected static void LoginFinishedNative(String errorMessage) {
		EngineLog.add(CLASS, "LoginFinishedNative", errorMessage);
	}

	@Implementation
	protected static void GotCurrentSessionInfoNative(String facebookId, String accessToken, String expiresIn) {
		EngineLog.add(CLASS, "GotCurrentSessionInfoNative", facebookId, accessToken, expiresIn);
	}

	@Implementation
	protected static void GotAppLinkDataNative(String url_id) {
		EngineLog.add(CLASS, "GotAppLinkDataNative", url_id);
	}
}
