// Stand-in for the native engine (libmortargame): TwitterAndroid's native callback, logged in EngineLog.
package engine;

import com.taltatia.bricknet.TwitterAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TwitterAndroid.class)
public class ShadowTwitterAndroid {
	@Implementation
	protected static void FeedPostResultNative(int statusCode) {
		EngineLog.add("TwitterAndroid", "FeedPostResultNative", statusCode);
	}
}
