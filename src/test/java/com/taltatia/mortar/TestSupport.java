/*
 * Starts MortarGameActivity the way the home screen does. launcher() builds the launcher with a
 * MAIN/LAUNCHER intent, launch() takes the intent it starts, create() builds the game activity
 * from that, and start() then steps the main looper until the engine reports start-up done.
 * reset() belongs before create(), since the activity, game, listener lists and sound flags are
 * static and would carry over from earlier tests.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.applog.AppLog;

import engine.EngineLog;
import engine.GameLoop;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts MortarGameActivity as the launcher does and resets the main code's statics. */
public final class TestSupport {
	/**
	 * Static helpers only.
	 */
	private TestSupport() {
	}

	/**
	 * Also clears EngineLog, which resets the engine's pending answers, and AppLog.
	 */
	public static void reset() {
		EngineLog.clear();
		AppLog.clearForTest();
		MortarGameActivity.sActivity = null;
		MortarGameActivity.mGame = null;
		MortarGameActivity.s_activityListeners.clear();
		MortarGameActivity.s_activityNotifiers.clear();
		MortarGameActivity.s_gdpr_show = 0;
		// These fields are not accessible from the test package, so reflection sets them.
		ReflectionHelpers.setStaticField(MortarGameActivity.class, "s_uri", null);
		ReflectionHelpers.setStaticField(MortarGameActivity.class, "s_isTestLoop", false);
		GameManager.s_device_init = false;
		// Set back to true, not false, to match a fresh start.
		GameManager.UsingOpenSL = true;
		// All three pause flags are cleared so pause or lock state from an earlier test cannot
		// leak in.
		for (String flag : new String[] { "m_isPaused", "m_screenLocked", "m_soundSystemPaused" }) {
			ReflectionHelpers.setStaticField(SoundStateManager.class, flag, false);
		}
	}

	/** The launcher, created and started with MAIN/LAUNCHER plus the given data and extras. */
	public static MortarGameLauncherActivity launcher(Uri data, Bundle extras) {
		// The explicit class name makes the intent resolve to the launcher.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MortarGameLauncherActivity.class.getName());
		home.setData(data);
		// Null extras leave the intent without any.
		if (extras != null) {
			home.putExtras(extras);
		}
		return Robolectric.buildActivity(MortarGameLauncherActivity.class, home).setup().get();
	}

	/** The intent the launcher starts MortarGameActivity with. */
	public static Intent launch(Uri data, Bundle extras) {
		// Null if the launcher started nothing.
		return shadowOf(launcher(data, extras)).getNextStartedActivity();
	}

	/** MortarGameActivity created and resumed with intent. */
	public static ActivityController<MortarGameActivity> create(Intent intent) {
		return Robolectric.buildActivity(MortarGameActivity.class, intent).setup();
	}

	/** Launched as from the home screen, run until the engine's start-up is done. */
	public static ActivityController<MortarGameActivity> start(Uri data, Bundle extras) throws InterruptedException {
		ActivityController<MortarGameActivity> controller = create(launch(data, extras));
		untilStartup();
		return controller;
	}

	/**
	 * Each frame moves the main looper clock by GameLoop.FRAME_MS and runs what falls due.
	 */
	public static void frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameLoop.FRAME_MS));
		}
	}

	public static void untilStartup() throws InterruptedException {
		// Capped at 2000 frames; each round also sleeps 1 ms of real time because part of start-up
		// runs on a thread of its own.
		for (int i = 0; i < 2000 && !GameLoop.isStartupDone(); i++) {
			frames(1);
			Thread.sleep(1);
		}
		// Fails rather than hand back a half-started activity.
		if (!GameLoop.isStartupDone()) {
			throw new AssertionError("start-up not done");
		}
	}
}
