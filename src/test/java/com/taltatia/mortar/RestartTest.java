package com.taltatia.mortar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {
	private MortarGameActivity activity;

	@Before
	public void setUp() {
		// Built from the intent the launcher starts, not a bare intent, so getIntent carries the
		// data and flags that restartApp must copy into its relaunch.
		activity = TestSupport.create(TestSupport.launch(Uri.parse("game://start"), null)).get();
	}

	@Test
	public void restartAppSchedulesRelaunchAndFinishes() {
		// Read before restartApp so the trigger time can be bounded: with now = 1000 the alarm
		// must fire at or after 4000 and before 5000.
		long now = System.currentTimeMillis();
		// Added to the running activity's intent so the test can show the relaunch copies the
		// current intent's flags, not only its component and data.
		activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.restartApp();
		// Runs work posted to the main looper before the alarm manager is read.
		shadowOf(getMainLooper()).idle();
		ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= now + 3000 && alarm.getTriggerAtMs() < now + 4000);
		// The alarm's PendingIntent holds the intent that relaunches the game.
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MortarGameActivity.class.getName(), relaunch.getComponent().getClassName());
		assertEquals("game://start", relaunch.getDataString());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shutdownCallsFinish() {
		// The static call acts on the current activity and finishes it without idling, while
		// shutdownApp below needs the looper idled before isFinishing turns true.
		MortarGameActivity.MortarShutdownApp();
		assertTrue(activity.isFinishing());
		MortarGameActivity other = TestSupport.create(TestSupport.launch(null, null)).get();
		other.shutdownApp();
		shadowOf(getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void ggsRestartRebirthsIntoGameActivity() {
		// Static, so the ProcessPhoenix intent is read from the current activity's started
		// intents, and the first of its "phoenix_restart_intents" must target the game activity.
		GGSProvider.restart();
		Intent phoenix = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
		Intent next = phoenix.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
		assertEquals(MortarGameActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void homeOutStartsHomeScreen() {
		// Static as well; the home intent needs FLAG_ACTIVITY_NEW_TASK since it leaves the game's
		// task.
		HBSupport.HomeOut();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
