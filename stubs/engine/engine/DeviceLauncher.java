// Stand-in for the device's launcher (the home screen): a Robolectric run, not a test (Surefire's default
// names leave it out). It starts MortarGameLauncherActivity with MAIN/LAUNCHER (plus -Dlaunch.data=<uri>
// and -Dlaunch.extras=k=v,k2=v2), follows it to MortarGameActivity, runs the engine loop until start-up
// is done and prints the engine's log and any dialog on the screen:
//   mvn test -Dtest=engine.DeviceLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.data=...]
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.MortarGameLauncherActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {
	private static final long STARTUP_LIMIT_MS = 10000;

	@Test
	public void launch() throws Exception {
		EngineLog.clear();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MortarGameLauncherActivity.class.getName());
		String data = System.getProperty("launch.data", "");
		if (!data.isEmpty()) {
			home.setData(Uri.parse(data));
		}
		for (String pair : System.getProperty("launch.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				home.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		try {
			MortarGameLauncherActivity launcher = Robolectric.buildActivity(MortarGameLauncherActivity.class, home).setup().get();
			Intent game = shadowOf(launcher).getNextStartedActivity();
			System.out.println("Launcher started: " + game + " extras " + game.getExtras());
			Robolectric.buildActivity(MortarGameActivity.class, game).setup();
			// The device properties are read on a thread of their own, so real time passes too.
			long end = System.currentTimeMillis() + STARTUP_LIMIT_MS;
			while (!GameLoop.isStartupDone() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameLoop.FRAME_MS));
				Thread.sleep(1);
			}
			System.out.println(GameLoop.isStartupDone() ? "Start-up done." : "Start-up NOT done.");
		} finally {
			System.out.println("Engine log:");
			for (String entry : EngineLog.entries()) {
				System.out.println("  " + entry);
			}
			printDialog(ShadowDialog.getLatestDialog());
		}
	}

	private static void printDialog(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			System.out.println("No dialog on the screen.");
			return;
		}
		System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		if (dialog instanceof AlertDialog) {
			System.out.println("  message: " + shadowOf((AlertDialog) dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().length() > 0) {
					System.out.println("  button: " + button.getText());
				}
			}
		}
	}
}
