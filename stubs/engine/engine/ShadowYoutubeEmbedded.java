// Stand-in for the native engine (libmortargame): YoutubeEmbedded's native callback, logged in EngineLog.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.taltatia.mortar.YoutubeEmbedded")
public class ShadowYoutubeEmbedded {
	@Implementation
	protected void FinishedLoading() {
		EngineLog.add("YoutubeEmbedded", "FinishedLoading");
	}
}
