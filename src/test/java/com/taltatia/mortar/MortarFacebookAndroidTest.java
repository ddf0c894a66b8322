/*
 * Tests the login flow of FacebookAndroid on a launched activity, checking which token and
 * player-ID callbacks reach the engine. setUp stops the static profile tracker left by an earlier
 * Initialize, logs out and drains pending for-result intents, so each test starts with no session
 * and an empty intent queue. A valid cached token skips the login activity, while an expired one
 * starts it, and that activity's result decides what is sent.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;

import engine.EngineLog;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MortarFacebookAndroidTest {
	private MortarGameActivity activity;

	@Before
	public void setUp() {
		ProfileTracker tracker = ReflectionHelpers.getStaticField(FacebookAndroid.class, "s_profileTracker");
		if (tracker != null) {
			tracker.stopTracking();
		}
		LoginManager.getInstance().logOut();
		TestSupport.reset();
		activity = TestSupport.create(TestSupport.launch(null, null)).get();
		// The empty body just pops intents until none remain.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
		}
	}

	/**
	 * Caches a token for user u7 that expires expiresInMs from now, where a negative value means
	 * already expired, together with a matching profile.
	 */
	private void cache(long expiresInMs) {
		AccessToken.setCurrentAccessToken(new AccessToken("EAAcached", "u7", new Date(System.currentTimeMillis() + expiresInMs)));
		Profile.setCurrentProfile(new Profile("u7", "Ann"));
	}

	@Test
	public void cachedTokenIsSentAndLoginSkipped() {
		cache(3600000);
		FacebookAndroid.Initialize();
		FacebookAndroid.Login();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The token is sent once and the player ID twice, and no login activity is started.
		assertEquals("[FacebookAndroid.GotAccessTokenNative(EAAcached), FacebookAndroid.GotPlayerIdNative(u7), FacebookAndroid.GotPlayerIdNative(u7)]",
				EngineLog.startingWith("FacebookAndroid.").toString());
	}

	@Test
	public void expiredTokenLogsInAgain() {
		cache(-1000);
		FacebookAndroid.Initialize();
		// Cleared after Initialize so that only Login's callbacks are checked.
		EngineLog.clear();
		FacebookAndroid.Login();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
		// A successful result for u9 sends the new current token and u9 as the player ID.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, LoginManager.successResultForTest("u9", 600));
		assertEquals("FacebookAndroid.GotAccessTokenNative(" + AccessToken.getCurrentAccessToken().getToken() + ")", EngineLog.startingWith("FacebookAndroid.GotAccess").get(0));
		assertEquals("FacebookAndroid.GotPlayerIdNative(u9)", EngineLog.startingWith("FacebookAndroid.GotPlayerId").get(0));

		LoginManager.getInstance().logOut();
		EngineLog.clear();
		FacebookAndroid.Login();
		// A cancelled login sends an empty player ID and no token.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("[FacebookAndroid.GotPlayerIdNative()]", EngineLog.startingWith("FacebookAndroid.").toString());
	}
}
