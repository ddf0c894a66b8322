/*
 * Tests the GDPR consent flow: the value GetGDPRShow returns while the consent lookup is pending
 * and after it finishes, and how saved, reset or failed consent changes it. It also covers the
 * consent activity, whose dialog opens policy links and, on accept, records consent and starts the
 * intent it was given. ConsentInformation test hooks steer the lookup result. The main looper is
 * idled so the asynchronous answer arrives before the second reading.
 */
package com.taltatia.mortar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.google.ads.consent.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Reads the value right after starting the lookup and again after queued main-thread work has
	 * run. For example, "-1 then 1" means pending, then dialog needed.
	 */
	private static String initGdprShow() {
		MortarGameActivity.InitGDPRShow();
		int lookingUp = MortarGameActivity.GetGDPRShow();
		shadowOf(getMainLooper()).idle();
		return lookingUp + " then " + MortarGameActivity.GetGDPRShow();
	}

	@Test
	public void gdprShowFollowsLookupAndSavedConsent() {
		TestSupport.create(TestSupport.launch(null, null));
		// Inside the EEA, the default, the lookup reads -1 while pending and then 1, meaning the
		// dialog must be shown.
		assertEquals("-1 then 1", initGdprShow());
		MortarGameActivity.SaveConsentResult();
		// Once consent is saved, the first reading is already 0, so no pending state is reported.
		assertEquals("0 then 0", initGdprShow());
		MortarGameActivity.ResetUserDataConsent();
		ConsentInformation.failLookupForTest();
		// A failed lookup after a reset still ends at 1, so failure is treated like needing the
		// dialog.
		assertEquals("-1 then 1", initGdprShow());
	}

	@Test
	public void gdprShowOutsideEeaSavesConsent() {
		MortarGameActivity activity = TestSupport.create(TestSupport.launch(null, null)).get();
		ConsentInformation.setLocationOutsideEeaForTest();
		// Outside the EEA the lookup ends at 0. The next two asserts show that consent was saved,
		// because later calls read 0 at once.
		assertEquals("-1 then 0", initGdprShow());
		assertFalse(UserDataConsentActivity.IsConsentRequired(activity));
		assertEquals("0 then 0", initGdprShow());
	}

	@Test
	public void consentDialogLinksAndAcceptStartOriginalIntent() {
		Intent original = new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/2"));
		// The intent to resume is carried as an extra under this key; accepting the dialog starts
		// it.
		Intent intent = new Intent().putExtra("com.taltatia.originalIntent", original);
		UserDataConsentActivity activity = Robolectric.buildActivity(UserDataConsentActivity.class, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.pp_btn).performClick();
		assertEquals("https://docs.studio.example/PrivacyPolicy.htm", shadowOf(activity).getNextStartedActivity().getDataString());
		dialog.findViewById(R.id.tos_btn).performClick();
		assertEquals("https://docs.studio.example/TermsOfService.htm", shadowOf(activity).getNextStartedActivity().getDataString());
		// Opening both links does not record consent; only the accept button does.
		assertTrue(UserDataConsentActivity.IsConsentRequired(activity));
		dialog.findViewById(R.id.accept_btn).performClick();
		assertFalse(UserDataConsentActivity.IsConsentRequired(activity));
		assertEquals("game://level/2", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void consentOutsideEeaSkipsDialogAndStartsGame() {
		ConsentInformation.setLocationOutsideEeaForTest();
		UserDataConsentActivity activity = Robolectric.buildActivity(UserDataConsentActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		// Outside the EEA no dialog is ever created; the activity goes straight to the game and
		// finishes.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MortarGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(UserDataConsentActivity.IsConsentRequired(RuntimeEnvironment.getApplication()));
		assertTrue(activity.isFinishing());
	}
}
