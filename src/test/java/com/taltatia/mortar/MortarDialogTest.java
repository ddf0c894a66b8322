/*
 * Tests the static registry of engine dialogs in MortarDialog: createDialog stores texts under an
 * ID, showDialog displays them on the launched activity, and button presses come back to the
 * engine as ButtonWasPressedNative(id, button). setUp clears sDialogs because it is static and
 * would otherwise keep entries from earlier tests.
 */
package com.taltatia.mortar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import engine.EngineLog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MortarDialogTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		MortarDialog.sDialogs.clear();
		TestSupport.create(TestSupport.launch(null, null));
	}

	private static AlertDialog show(int id) {
		MortarDialog.showDialog(id);
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void engineDialogShowsAndReportsButtonsWithItsIdOnce() {
		// In the expected log, negative is reported as 1 and positive as 0.
		assertTrue(MortarDialog.createDialog(7, "Title", "Text", "Yes", "No"));
		AlertDialog dialog = show(7);
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Text", shadowOf(dialog).getMessage());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Showing 7 again without removing it makes the press report ID 0, so the ID goes out only
		// for the first press after creation.
		click(show(7), AlertDialog.BUTTON_POSITIVE);

		MortarDialog.createDialog(8, "T", "M", "Ok", "Cancel");
		show(8);
		assertNotNull(shadowOf(MortarGameActivity.sActivity).getDialogById(8));
		// removeDialog drops the activity's dialog 8, and showing it again rebuilds it, so that
		// press still reports ID 8.
		MortarDialog.removeDialog(8);
		assertNull(shadowOf(MortarGameActivity.sActivity).getDialogById(8));
		click(show(8), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("MortarDialog.ButtonWasPressedNative(7, 1)", "MortarDialog.ButtonWasPressedNative(0, 0)",
				"MortarDialog.ButtonWasPressedNative(8, 0)"), EngineLog.startingWith("MortarDialog."));
	}
}
