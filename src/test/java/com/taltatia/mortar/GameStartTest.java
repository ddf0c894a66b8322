/*
 * Tests game start-up. The launcher forwards the data URI and wraps its extras, and start-up
 * stages run in a fixed order. Start-up waits for device properties and drops keys pressed before
 * it finishes. Data URIs are reported at launch and again on a new intent, and push extras are
 * reported and logged as a click event. A launch from a notification skips the second URL call.
 * Most checks read EngineLog entries, using assertInOrder where only relative order matters.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.bytedance.applog.AppLog;

import engine.EngineLog;
import engine.GameLoop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private static final Uri URI = Uri.parse("mortargame://open?level=3");

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static Bundle bundle(String key, String value) {
		Bundle extras = new Bundle();
		extras.putString(key, value);
		return extras;
	}

	/**
	 * Each expected entry must appear after the previous match, with other entries allowed in
	 * between. For log [x, a, y, b] and expected a, b: a is found at offset 1, so at becomes 1; b
	 * is then found at offset 1 in [y, b], so at becomes 3.
	 */
	private static void assertInOrder(String... expected) {
		List<String> log = EngineLog.entries();
		int at = -1;
		for (String entry : expected) {
			int found = log.subList(at + 1, log.size()).indexOf(entry);
			assertTrue(entry + " in order in " + log, found >= 0);
			at += found + 1;
		}
	}

	@Test
	public void launcherHandsDataAndNestedExtrasOnAndFinishes() {
		MortarGameLauncherActivity launcher = TestSupport.launcher(URI, bundle("k", "v"));
		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MortarGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(URI, game.getData());
		assertEquals("MortarGameLauncherActivity", game.getStringExtra("origin"));
		// The launcher's extras are nested under "source_extras" rather than copied to the top
		// level, and "origin" names the launcher.
		assertEquals("v", game.getBundleExtra("source_extras").getString("k"));
		assertNull(game.getStringExtra("k"));
		assertTrue(launcher.isFinishing());
		// Without extras no "source_extras" bundle is added.
		assertFalse(TestSupport.launch(null, null).hasExtra("source_extras"));
	}

	@Test
	public void startupRunsStagesInOrder() throws Exception {
		TestSupport.start(null, null);
		Application app = RuntimeEnvironment.getApplication();
		assertInOrder("NativeGameLib.InitDeviceProperties()",
				"NativeGameLib.InitFileManager(" + app.getApplicationInfo().sourceDir + ", " + app.getFilesDir() + "/, "
						+ app.getCacheDir() + "/, " + Environment.getExternalStorageDirectory() + "/, false)",
				"NativeGameLib.InitJavaSoundManager()",
				"NativeGameLib.SystemInit(40, 40, " + Locale.getDefault().getLanguage() + ")",
				"NativeGameLib.GameInit()");
		// The OpenSL manager is initialised exactly once, yet UsingOpenSL stays false after
		// start-up.
		assertEquals(1, EngineLog.startingWith("NativeGameLib.InitOpenSLSoundManager(").size());
		assertFalse(GameManager.UsingOpenSL);
		assertEquals(1, MortarGameActivity.GetGDPRShow());
		TestSupport.frames(3);
		// Extra frames do not run GameInit again, and without a URI no Launched call is made.
		assertEquals(1, EngineLog.startingWith("NativeGameLib.GameInit(").size());
		assertTrue(EngineLog.startingWith("NativeGameLib.Launched").isEmpty());
	}

	@Test
	public void startupWaitsForDevicePropertiesAndDropsEarlyKeys() throws Exception {
		Intent intent = TestSupport.launch(null, null);
		// Holding the log's lock keeps the device-properties thread inside InitDeviceProperties.
		synchronized (EngineLog.class) {
			ActivityController<MortarGameActivity> controller = TestSupport.create(intent);
			// Five frames run while device-properties initialisation is blocked, and start-up must
			// not report done.
			TestSupport.frames(5);
			assertFalse(GameLoop.isStartupDone());
			assertFalse(MortarGameActivity.MyPreInit());
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		}
		TestSupport.untilStartup();
		TestSupport.frames(2);
		// A key pressed before start-up finished is dropped, not delivered late, even after more
		// frames.
		assertTrue(EngineLog.startingWith("NativeGameLib.keyEvent(").isEmpty());
	}

	@Test
	public void dataUriIsSentAtLaunchAndOnNewIntent() throws Exception {
		ActivityController<MortarGameActivity> controller = TestSupport.start(URI, null);
		assertInOrder("NativeGameLib.LaunchedFromUrl(" + URI + ")", "NativeGameLib.LaunchedFromUrl2(" + URI + ")");
		assertTrue(EngineLog.startingWith("NativeGameLib.PushReceived").isEmpty());
		EngineLog.clear();
		Uri next = Uri.parse("mortargame://open?level=4");
		// A new intent arriving while paused reports the URL and, after resume, the open-URL
		// notification.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, next)).resume();
		assertInOrder("NativeGameLib.LaunchedFromUrl(" + next + ")", "MortarGameActivity.NotifyHandleOpenURLNative(" + next + ")");
		EngineLog.clear();
		controller.pause().resume();
		// A plain pause and resume does not report the same URL again.
		assertTrue(EngineLog.startingWith("MortarGameActivity.NotifyHandleOpenURLNative").isEmpty());
	}

	@Test
	public void pushExtrasAreUnwrappedAndReportedAsClick() throws Exception {
		TestSupport.start(null, bundle("google.message_id", "m1"));
		List<String> push = EngineLog.startingWith("NativeGameLib.PushReceived(");
		assertEquals(1, push.size());
		// The push extras reach the engine as one call containing the message id, and the
		// launcher's "origin" extra is not included.
		assertTrue(push.get(0), push.get(0).contains("google.message_id=m1") && push.get(0).endsWith(", false, true)"));
		assertFalse(push.get(0), push.get(0).contains("origin"));
		List<String> events = new ArrayList<String>();
		for (AppLog.Event event : AppLog.getEvents()) {
			// Joins event name, message id and event type, so a click on push m1 reads
			// "rangers_pushm1click".
			events.add(event.name + event.params.optString("message_id") + event.params.optString("event_type"));
		}
		assertEquals(List.of("rangers_pushm1click"), events);
	}

	@Test
	public void launchFromNotificationSkipsLaunchedFromUrl2() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, URI, RuntimeEnvironment.getApplication(), MortarGameActivity.class)
				.putExtra("com.taltatia.mortar.fromNotification", "1");
		TestSupport.create(intent);
		TestSupport.untilStartup();
		assertTrue(EngineLog.contains("NativeGameLib.LaunchedFromUrl(" + URI + ")"));
		assertTrue(EngineLog.startingWith("NativeGameLib.LaunchedFromUrl2").isEmpty());
	}
}
