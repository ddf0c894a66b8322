// Stand-in for the native engine (libmortargame): MortarGameActivity's native method, logged in EngineLog
// (an Activity shadow, so it extends ShadowGameActivity, whose hooks MortarGameActivity inherits).
package engine;

import com.taltatia.mortar.MortarGameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MortarGameActivity.class)
public class ShadowMortarGameActivity extends ShadowGameActivity {
	@Implementation
	protected static void NotifyHandleOpenURLNative(String uri) {
		EngineLog.add("MortarGameActivity", "NotifyHandleOpenURLNative", uri);
	}
}
