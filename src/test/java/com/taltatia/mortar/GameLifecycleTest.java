/*
 * Tests how lifecycle events reach the engine. OpenSL audio is paused and resumed in step with
 * activity pause and screen broadcasts, and rotation keeps the same activity and process. Focus
 * changes are forwarded and immersive mode is restored. Registered listeners and notifiers are
 * called in registration order on start and resume and in reverse on pause, stop and destroy.
 * Display cutout insets are passed on as well. Each test filters EngineLog entries after clearing
 * the log at the point of interest.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Looper;
import android.os.Process;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import engine.EngineLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameLifecycleTest {
	private static final String PAUSE = "NativeGameLib.pauseAudioSL()";
	private static final String RESUME = "NativeGameLib.resumeAudioSL()";

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static List<String> audio() {
		// Keeps only the two audio calls so other engine traffic does not affect the asserts.
		return EngineLog.entries().stream().filter(e -> e.equals(PAUSE) || e.equals(RESUME)).toList();
	}

	private static void screen(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void soundPausesOnlyOnChangeAndOpenSLOnlyWhenInUse() throws Exception {
		ActivityController<MortarGameActivity> controller = TestSupport.start(null, null);
		EngineLog.clear();
		controller.pause().resume();
		// With UsingOpenSL false, the pause and resume send no audio call at all.
		assertEquals(List.of(), audio());
		GameManager.UsingOpenSL = true;
		controller.pause();
		screen(Intent.ACTION_SCREEN_OFF);
		controller.resume();
		// Pausing and screen-off together give a single pause, and resuming the activity while the
		// screen is off does not resume audio.
		assertEquals(List.of(PAUSE), audio());
		screen(Intent.ACTION_USER_PRESENT);
		// The unlock broadcast is what finally resumes audio.
		assertEquals(List.of(PAUSE, RESUME), audio());
	}

	@Test
	public void rotationKeepsTheSameGameRunning() throws Exception {
		ActivityController<MortarGameActivity> controller = TestSupport.start(null, null);
		MortarGameActivity game = controller.get();
		Configuration upright = game.getResources().getConfiguration();
		// The turned configuration flips orientation and swaps width and height in dp, as a real
		// rotation would.
		Configuration turned = new Configuration(upright);
		turned.orientation = upright.orientation == Configuration.ORIENTATION_PORTRAIT
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		turned.screenWidthDp = upright.screenHeightDp;
		turned.screenHeightDp = upright.screenWidthDp;
		controller.configurationChange(turned);
		// The same instance after the change means the activity handled rotation itself instead of
		// being recreated.
		assertSame(game, controller.get());
		assertTrue(game.isResumed());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void focusGoesToEngineAndRestoresImmersiveMode() {
		ActivityController<MortarGameActivity> controller = TestSupport.create(TestSupport.launch(null, null));
		View surface = controller.get().GetSurfaceView();
		EngineLog.clear();
		controller.windowFocusChanged(false);
		// Clearing the UI flags stands for the system dropping immersive mode while focus was
		// away.
		surface.setSystemUiVisibility(0);
		controller.windowFocusChanged(true);
		assertEquals(List.of("NativeGameLib.onFocusLost()", "NativeGameLib.onFocusRetrieved()"), EngineLog.entries());
		// Regaining focus must set the immersive-sticky flag again.
		assertTrue((surface.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}

	/**
	 * One dynamic proxy implements both interfaces. It records the given name plus the method name
	 * with "OnMortarActivity" removed, for example "aStart".
	 */
	private static Object listener(String name, List<String> calls) {
		return Proxy.newProxyInstance(GameLifecycleTest.class.getClassLoader(),
				new Class<?>[] { MortarActivityEventListener.class, ActivityNotifier.class }, (proxy, method, args) -> {
					calls.add(name + method.getName().replace("OnMortarActivity", ""));
					return null;
				});
	}

	@Test
	public void listenersGetStartResumeInOrderAndPauseStopDestroyInReverse() {
		List<String> calls = new ArrayList<String>();
		for (String name : new String[] { "a", "b" }) {
			Object listener = listener(name, calls);
			MortarGameActivity.RegisterMortarActivityEventListener((MortarActivityEventListener) listener);
			MortarGameActivity.s_activityNotifiers.add((ActivityNotifier) listener);
		}
		TestSupport.create(TestSupport.launch(null, null)).pause().stop().destroy();
		// Start and resume go a then b, followed by setActivity; pause, stop and destroy go b then
		// a.
		assertEquals(List.of("aStart", "bStart", "aResume", "bResume", "asetActivity", "bsetActivity", "bPause", "aPause",
				"bStop", "aStop", "bDestory", "aDestory"), calls);
	}

	@Test
	public void cutoutInsetsReachEngine() {
		View surface = TestSupport.create(TestSupport.launch(null, null)).get().GetSurfaceView();
		EngineLog.clear();
		// Insets.of takes left, top, right, bottom, so left is 10, top 20, right 0 and bottom 5.
		DisplayCutout cutout = new DisplayCutout(Insets.of(10, 20, 0, 5), null, null, null, null);
		surface.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
		surface.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
		// The engine receives left, right, top, bottom, so the values are 10, 0, 20, 5. The
		// dispatch without a cutout sends nothing.
		assertEquals(List.of("NativeGameLib.onViewInsetsUpdated(10, 0, 20, 5)"), EngineLog.entries());
	}
}
