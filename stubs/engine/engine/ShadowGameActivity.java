// Stand-in for the native engine (libmortargame): GameActivity's native hooks, logged in EngineLog;
// they start and stop the GameLoop.
package engine;

import com.google.androidgamesdk.GameActivity;
import com.taltatia.mortar.MortarGameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {
	@RealObject
	private GameActivity realGameActivity;

	@Implementation
	protected void initializeNativeCode() {
		EngineLog.add("GameActivity", "initializeNativeCode");
		if (realGameActivity instanceof MortarGameActivity) {
			GameLoop.start();
		}
	}

	@Implementation
	protected void terminateNativeCode() {
		EngineLog.add("GameActivity", "terminateNativeCode");
		GameLoop.stop();
	}
}
