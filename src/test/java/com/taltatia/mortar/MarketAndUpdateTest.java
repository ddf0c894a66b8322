/*
 * Covers the license-failure dialogs, the unlicensed dialog, the engine's update dialog and
 * check_update on a launched MortarGameActivity. latest and click both drain the main looper, so
 * posted dialog work has run before the newest ShadowAlertDialog is read and after a button press.
 * start relaunches the activity, and tests call it again after a dialog has finished the activity
 * so that the next case runs on a live one. check_update either opens the store URL in a view
 * intent or, for an immediate offer, starts an in-app update flow that is started again on resume.
 */
package com.taltatia.mortar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MarketAndUpdateTest {
	/**
	 * Only compared with intent data, never opened.
	 */
	private static final String STORE = "https://store.example/game";
	private ActivityController<MortarGameActivity> controller;
	private MortarGameActivity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		start();
	}

	private void start() {
		controller = TestSupport.create(TestSupport.launch(null, null));
		activity = controller.get();
		shadowOf(getMainLooper()).idle();
	}

	private static AlertDialog latest() {
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void failMarketCheckShowsNamedStringsAndQuitFinishes() {
		// The arguments are string resource names that failMarketCheck resolves; the positive
		// button reads Quit and finishes the activity.
		activity.failMarketCheck("unlicensed_dialog_title", "unlicensed_dialog_body");
		AlertDialog dialog = latest();
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage());
		assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failMarketCheckWithIdsOrUnknownNames() {
		// The overload that takes resource IDs treats a title of 0 as no title.
		activity.failMarketCheck(0, R.string.unlicensed_dialog_body);
		assertTrue(TextUtils.isEmpty(shadowOf(latest()).getTitle()));
		assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(latest()).getMessage());
		start();
		// An unknown message name is shown as literal text after the "Unknown license validation
		// error message: " prefix, and an unknown title name gives an empty title; a known title
		// still resolves when the message is literal.
		activity.failMarketCheck("no_such_title", "Server said no");
		assertEquals("Unknown license validation error message: Server said no", shadowOf(latest()).getMessage());
		assertTrue(TextUtils.isEmpty(shadowOf(latest()).getTitle()));
		start();
		activity.failMarketCheck("unlicensed_dialog_title", "Server said no");
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(latest()).getTitle());
	}

	@Test
	public void unlicensedDialogBuyOpensMarketPageAndQuits() {
		// Dialog 0 is the unlicensed dialog: positive opens the market details page for this
		// package and quits, while negative only quits.
		activity.showDialog(0);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		Intent market = started();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/details?id=" + activity.getPackageName(), market.getDataString());
		assertTrue(activity.isFinishing());
		start();
		activity.showDialog(0);
		click(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(started());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void engineUpdateDialogUpdateOpensUrlAndPlayStays() {
		// ShowUpdateDialog is reached by reflection with one String argument; its negative button
		// starts nothing, while the positive button of UpdateDialog opens the URL and, unlike the
		// market dialog, leaves the activity running.
		ReflectionHelpers.callStaticMethod(HBSupport.class, "ShowUpdateDialog", ClassParameter.from(String.class, STORE));
		AlertDialog dialog = latest();
		assertEquals(activity.getString(R.string.new_version_title), shadowOf(dialog).getTitle());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertNull(started());
		activity.UpdateDialog(STORE);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		Intent update = started();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(STORE, update.getDataString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void checkUpdateOpensStoreOrStartsImmediateFlowAndResumesIt() {
		// With no offer, check_update falls back to opening STORE; a flexible offer falls back the
		// same way and starts no in-app flow.
		MortarGameActivity.check_update(STORE);
		shadowOf(getMainLooper()).idle();
		assertEquals(STORE, started().getDataString());
		AppUpdateManager.offerUpdateForTest(2, AppUpdateType.FLEXIBLE);
		MortarGameActivity.check_update(STORE);
		shadowOf(getMainLooper()).idle();
		assertEquals(STORE, started().getDataString());
		assertTrue(AppUpdateManager.startedFlowsForTest().isEmpty());

		// Only an immediate offer starts an in-app flow, recorded as the update type plus
		// REQUEST_CODE_UDPATE, and pausing then resuming starts it a second time.
		AppUpdateManager.offerUpdateForTest(2, AppUpdateType.IMMEDIATE);
		MortarGameActivity.check_update(STORE);
		shadowOf(getMainLooper()).idle();
		assertNull(started());
		assertEquals(1, AppUpdateManager.startedFlowsForTest().size());
		assertArrayEquals(new int[] {AppUpdateType.IMMEDIATE, MortarGameActivity.REQUEST_CODE_UDPATE}, AppUpdateManager.startedFlowsForTest().get(0));
		controller.pause().resume();
		shadowOf(getMainLooper()).idle();
		assertEquals(2, AppUpdateManager.startedFlowsForTest().size());
	}

	@Test
	public void checkUpdateOfflineOpensNothing() {
		// With no active network, check_update starts nothing, not even the store fallback.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MortarGameActivity.check_update(STORE);
		shadowOf(getMainLooper()).idle();
		assertNull(started());
	}
}
