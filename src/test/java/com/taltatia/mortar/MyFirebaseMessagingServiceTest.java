/*
 * Drives MyFirebaseMessagingService through Robolectric with receive and new-token intents, then
 * checks posted notifications, AppLog push events and the token handed to AppsFlyer and AppLog.
 * deliver builds a message bundle with a sender, a message ID and extras given as key/value pairs.
 * appImportance sets how important this process appears, and the tests switch it between
 * foreground and cached. The last test launches the activity to check that startup sends the
 * current FCM token and creates the default notification channel.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = app.getSystemService(NotificationManager.class);

	@Before
	public void setUp() {
		TestSupport.reset();
		AppsFlyerLib.getInstance().clearForTest();
	}

	/**
	 * Creates the service and starts it once with flags 0 and start ID 1.
	 */
	private void start(Intent intent) {
		Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * pairs alternates key and value, so it needs an even length; an odd one reads past the end at
	 * pairs[i + 1].
	 */
	private void deliver(String id, String... pairs) {
		Bundle b = new Bundle();
		b.putString("from", "1234");
		b.putString("google.message_id", id);
		for (int i = 0; i < pairs.length; i += 2) {
			b.putString(pairs[i], pairs[i + 1]);
		}
		start(new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtras(b));
	}

	private void appImportance(int importance) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = importance;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(p));
	}

	@Test
	public void dataMessageWithTitleAndContentPostsANotification() throws Exception {
		appImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// A data message with $title and $content posts one notification on the default channel,
		// whose tap intent opens MortarGameActivity carrying the o extra and the message ID; it
		// also logs one rangers_push show event with channel_type fcm.
		deliver("m1", "$title", "Chest ready", "$content", "Open it", "o", "reward=5");
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Chest ready", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Open it", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MortarGameActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("reward=5", tap.getStringExtra("o"));
		assertEquals("m1", tap.getStringExtra("google.message_id"));
		assertEquals(1, AppLog.getEvents().size());
		AppLog.Event e = AppLog.getEvents().get(0);
		assertEquals("rangers_push", e.name);
		assertEquals("{\"message_id\":\"m1\",\"channel_type\":\"fcm\",\"event_type\":\"show\"}", e.params.toString());
	}

	@Test
	public void tappingTheSecondOfTwoNotificationsOpensTheSecondMessage() throws Exception {
		// Each message posts its own notification, and the test fails if tapping the second one
		// yields the first message's ID or o value.
		deliver("0:11%aaa", "$title", "Daily reward", "$content", "Claim it", "o", "{\"screen\":\"chest\"}");
		deliver("0:12%bbb", "$title", "Energy full", "$content", "Play now", "o", "{\"screen\":\"energy\"}");
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		Notification second = posted.stream()
				.filter(n -> "Energy full".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
		second.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(MortarGameActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("0:12%bbb", tap.getStringExtra("google.message_id"));
		assertEquals("{\"screen\":\"energy\"}", tap.getStringExtra("o"));
	}

	@Test
	public void noTitleOrANotificationMessagePostsNoneButIsTracked() throws Exception {
		// With the app cached, neither a message without $title nor one carrying
		// gcm.notification.body posts anything, yet each still logs a show event whose $extra is
		// impression.
		appImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
		deliver("m2", "$content", "Open it");
		deliver("m3", "$title", "T", "$content", "C", "gcm.notification.body", "C");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(2, AppLog.getEvents().size());
		for (AppLog.Event e : AppLog.getEvents()) {
			JSONObject p = e.params;
			assertEquals("rangers_push", e.name);
			assertEquals("show", p.getString("event_type"));
			assertEquals("impression", p.getString("$extra"));
		}
	}

	@Test
	public void newTokenReachesAppsFlyerAndTheAppLogHeader() {
		// The new token becomes both the AppsFlyer uninstall token and the fcm_registration_token
		// header of AppLog.
		start(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1"));
		assertEquals("tok-1", AppsFlyerLib.getInstance().getUninstallToken());
		assertEquals("tok-1", AppLog.getHeaderInfo().get("fcm_registration_token"));
	}

	@Test
	public void startSendsTheFcmTokenAndCreatesTheDefaultChannel() {
		TestSupport.create(TestSupport.launch(null, null));
		// The token task is fetched before idling, so once startup work on the main looper has
		// run, its result can be compared with the header.
		Task<String> token = FirebaseMessaging.getInstance().getToken();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(token.getResult(), AppLog.getHeaderInfo().get("fcm_registration_token"));
		assertNotNull(nm.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
	}
}
