// Stand-in for the native engine (libmortargame): com.taltatia.mortar.FacebookAndroid's native
// callbacks, logged in EngineLog.
package engine;

import com.taltatia.mortar.FacebookAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookAndroid.class)
public class ShadowFacebookAndroid {
	@Implementation
	protected static void GotPlayerIdNative(String id) {
		EngineLog.add("FacebookAndroid", "GotPlayerIdNative", id);
	}

	@Implementation
	protected static void GotAccessTokenNative(String access_token) {
		EngineLog.add("FacebookAndroid", "GotAccessTokenNative", access_token);
	}

	@Implementation
	protected static void LoginFinishedNative(String result) {
		EngineLog.add("FacebookAndroid", "LoginFinishedNative", result);
	}
}
