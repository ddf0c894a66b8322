/*
 * Tests the static Google Play Games wrapper by reading what it passes to the native side,
 * recorded as EngineLog entries that begin with "GGSProvider.". setUp clears the wrapper's static
 * account, client and events state by reflection, zeroes the error counter and discards sign-in
 * screens started during launch. Each test then drives sign-in screens through the shadow
 * activity's result delivery. The tests cover cached and interactive sign-in, cancel and network
 * failure, bounded retries on internal error, achievements and events before and after sign-in,
 * the saved-game round trip and sign-out.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;

import engine.EngineLog;
import engine.GameLoop;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GGSProviderTest {
	private MortarGameActivity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		// These static fields are cleared so every test begins with no signed-in account, sign-in
		// client or events client.
		for (String field : new String[] { "m_signedInAccount", "mSignInClient", "s_EventsClient" }) {
			ReflectionHelpers.setStaticField(GGSProvider.class, field, null);
		}
		// The retry test counts internal errors from zero, so the counter is reset here.
		GGSProvider.s_numInternalErrors = 0;
		activity = TestSupport.create(TestSupport.launch(null, null)).get();
		// The empty loop pops every request started during launch, so signInScreen only sees
		// screens the test itself triggers.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
		}
	}

	/**
	 * Calls a static method, which may be private, by reflection. It then runs posted main-thread
	 * work so callbacks have finished before any assert.
	 */
	private static void call(String method, ClassParameter<?>... args) {
		ReflectionHelpers.callStaticMethod(GGSProvider.class, method, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private IntentForResult signInScreen() {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
		// Request code 9001 marks the sign-in screen; the achievements screen uses 9002, as the
		// achievements test checks.
		assertEquals(9001, started.requestCode);
		return started;
	}

	private void answer(IntentForResult screen, int resultCode, Intent result) {
		shadowOf(activity).receiveResult(screen.intent, resultCode, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> log() {
		return EngineLog.startingWith("GGSProvider.");
	}

	private void signIn(String account) {
		call("signInSilently");
		// With no cached account, the silent attempt opens the sign-in screen; answering it with
		// RESULT_OK and a test account completes sign-in.
		answer(signInScreen(), Activity.RESULT_OK, GoogleSignIn.resultForTest(account));
	}

	@Test
	public void interactiveThenCachedSignIn() {
		assertEquals(0, GGSProvider.GetLastSignedIn());
		signIn("ann@example.com");
		List<String> log = log();
		// Interactive sign-in reports three calls in order: response, server auth code, then
		// player id.
		assertEquals(3, log.size());
		assertEquals("GGSProvider.GotResponseNative()", log.get(0));
		assertTrue(log.get(1).matches("GGSProvider\\.GotServerAuthCodeNative\\(4/\\w+\\)"));
		String player = log.get(2);
		assertTrue(player.matches("GGSProvider\\.GotPlayerIdNative\\(g\\d+\\)"));
		assertEquals(1, GGSProvider.GetLastSignedIn());

		EngineLog.clear();
		// The second attempt finds the cached account: no screen starts, the same three calls
		// follow and the player id is unchanged.
		call("signInSilently");
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(3, log().size());
		assertEquals("GGSProvider.GotResponseNative()", log().get(0));
		assertEquals(player, log().get(2));
	}

	@Test
	public void cancelAndFailureReportTheirAuthCodes() {
		call("signInSilently");
		answer(signInScreen(), Activity.RESULT_CANCELED, GoogleSignIn.resultForTest(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
		call("startSignInForAuthCode");
		answer(signInScreen(), Activity.RESULT_OK, GoogleSignIn.resultForTest(GoogleSignInStatusCodes.NETWORK_ERROR));
		// The silent path reports GotResponseNative before its auth code, and a cancel reports
		// "canceled". The auth-code path reports only an empty code for a network error.
		assertEquals("[GGSProvider.GotResponseNative(), GGSProvider.GotServerAuthCodeNative(canceled), GGSProvider.GotServerAuthCodeNative()]", log().toString());
	}

	@Test
	public void internalErrorRetriedNineTimesThenReported() {
		ReflectionHelpers.callStaticMethod(GameLoop.class, "stop"); // the frames would only slow this down
		call("startSignInForAuthCode");
		IntentForResult screen = signInScreen();
		// Each of the first nine internal errors starts no screen at once. It schedules a new one,
		// which appears within one second of looper time, and reports nothing.
		for (int i = 1; i < 10; i++) {
			answer(screen, Activity.RESULT_OK, GoogleSignIn.resultForTest(GoogleSignInStatusCodes.INTERNAL_ERROR));
			assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			screen = signInScreen();
		}
		assertTrue(log().isEmpty());
		// The tenth internal error schedules no further screen and reports an empty auth code
		// instead.
		answer(screen, Activity.RESULT_OK, GoogleSignIn.resultForTest(GoogleSignInStatusCodes.INTERNAL_ERROR));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("[GGSProvider.GotServerAuthCodeNative()]", log().toString());
	}

	@Test
	public void achievementsAndEventsNeedSignIn() {
		// Before sign-in these calls have no effect. "early" stays locked, and this
		// ShowAchievements starts no screen, or signInScreen would have received request 9002.
		GGSProvider.UnlockAchievement("early");
		GGSProvider.ShowAchievements();
		signIn("bo@example.com");
		GGSProvider.UnlockAchievement("late");
		GGSProvider.IncrementAchievement("steps", 3);
		GGSProvider.SetStepsAchievement("steps", 2);
		GGSProvider.incrementEvent("won");
		GGSProvider.ShowAchievements();
		shadowOf(Looper.getMainLooper()).idle();
		AchievementsClient store = Games.getAchievementsClient(activity, GGSProvider.m_signedInAccount);
		assertFalse(store.isUnlockedForTest("early"));
		assertTrue(store.isUnlockedForTest("late"));
		// Incrementing by 3 and then setting 2 steps leaves 3, so setting steps never lowers the
		// count.
		assertEquals(3, store.stepsForTest("steps"));
		assertEquals(1, Games.getEventsClient(activity, GGSProvider.m_signedInAccount).countForTest("won"));
		assertEquals(9002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void savedGameReadsBackAndSignOut() {
		signIn("cy@example.com");
		EngineLog.clear();
		call("WriteDataCloud", ClassParameter.from(byte[].class, new byte[] { 7, 8, 9 }));
		call("ReadCloudData");
		// The write reports status 1, then the read returns the same bytes with status 1.
		assertEquals("[GGSProvider.WriteDataResultNative(1), GGSProvider.RcvDataNative([7, 8, 9], 1)]", log().toString());
		GGSProvider.signOut();
		// The sign-out result stays 0 until the looper runs the completion, then becomes 1 and the
		// signed-in flag drops to 0.
		assertEquals(0, GGSProvider.GetSignOutResult());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GGSProvider.GetSignOutResult());
		assertEquals(0, GGSProvider.GetLastSignedIn());
	}
}
