/*
 * Builds two-button alert dialogs on the UI thread from id-keyed strings and keeps them in
 * sDialogs. Dialogs are shown or removed through the activity's dialog-id calls. Button clicks go
 * back to native code as a pair of dialog id and 0 or 1. createDialog only queues its work with
 * runOnUiThread and returns true at once, so the dialog may not be in sDialogs yet when the call
 * returns.
 */
package com.taltatia.mortar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

public class MortarDialog {

	/**
	 * Written only from the UI-thread runnable in createDialog; reusing an id replaces the earlier
	 * dialog.
	 */
	static Map<Integer, Dialog> sDialogs = new HashMap<Integer, Dialog>();

	// click callback handler
	static class ButtonHandler implements android.content.DialogInterface.OnClickListener {

		// ID of the dialog this handler reports clicks for
		int myID;
		
		// constructor
		public ButtonHandler(int dialogID) {
			myID = dialogID;
		}
		
		@Override
        public void onClick(DialogInterface dialog, int whichButton) {
			Tracker.onClick(dialog, whichButton);
    
			// negative button reports 1, any other button reports 0
			if (whichButton != Dialog.BUTTON_NEGATIVE) {
				ButtonWasPressed(myID, 0);
			} else {
				ButtonWasPressed(myID, 1);
			}
			// Cleared after the first click, so any later click through this handler reports
			// dialog id 0.
			myID = 0;
        }
	};
	
	private static native void ButtonWasPressedNative(int id, int button);

	public static void ButtonWasPressed(final int dialogID, final int button) {
		// The native call runs under the game library's shared lock, so this waits while native
		// code holds it.
		synchronized(NativeGameLib.GetSyncObj()) {
        	ButtonWasPressedNative(dialogID, button);
		}
	}
		
	public static void showDialog(final int id) {
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MortarGameActivity.sActivity.showDialog(id);
			}
		});
	}
	
	public static void removeDialog(final int id) {
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MortarGameActivity.sActivity.removeDialog(id);
			}
		});
	}
	
	public static boolean createDialog(final int id) {
		Bundle b = new Bundle();
		return createDialog(id, b);
	}
	
	public static boolean createDialog(final int id, final Bundle b) {
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ButtonHandler bHandler = new ButtonHandler(id);
				
				Dialog dialog = new AlertDialog.Builder(MortarGameActivity.sActivity)
						.setTitle(b.getString("title"))
						.setMessage(b.getString("text"))
						.setCancelable(false)
						.setPositiveButton(b.getString("buttonOne"), bHandler)
						.setNegativeButton(b.getString("buttonTwo"), bHandler)
						.create();

				// With cancel disabled, back presses and outside taps leave the dialog open, so
				// only the two buttons close it.
				dialog.setCancelable(false);
				
				sDialogs.put(id, dialog);
			}
		});
		
		return true;
	}
	
	/**
	 * For example, createDialog(3, "Quit?", "Sure?", "Yes", "No") makes dialog 3 where Yes reports
	 * (3, 0) and No reports (3, 1).
	 */
	public static boolean createDialog(int id, String title, String text, String buttonOne, String buttonTwo) {
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("text", text);
		b.putString("buttonOne", buttonOne);
		b.putString("buttonTwo", buttonTwo);
		return createDialog(id, b);
	}
}
