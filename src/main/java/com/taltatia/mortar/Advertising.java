/*
 * Static helpers that use the shared activity field to check network connectivity, open an email
 * chooser and show a web page. The activity must be assigned before any call except getContext,
 * since every other method dereferences it. showWebHtml calls isConnected first and returns false
 * without reaching the activity's web view when offline.
 */
package com.taltatia.mortar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class Advertising
{
	public static MortarGameActivity activity;
	public static Handler handler;

	public static Context getContext() {
		return activity;
	}
	
	public static boolean isConnected() {
		ConnectivityManager cm =
		(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A missing connectivity service or no active network leaves netInfo null, so the method
		// returns false.
		NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
		if (netInfo != null && cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		
		return false;
	}

	public static boolean sendEmail(String emailAddress, String emailSubject, String emailBody)
	{
		boolean sentSuccesfully = false;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setData(Uri.parse("mailto:"));
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

		try
		{
			activity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
			// True means only that the chooser was launched; the user may still cancel without
			// sending anything.
			sentSuccesfully = true;
			Log.i("taltatia.Mortar", "Finished sending email...");
		}
		catch (ActivityNotFoundException exc)
		{
			Log.i("taltatia.Mortar", "There is no email client installed.");
		}

		return sentSuccesfully;
	}

	public static boolean showWebHtml(String url)
	{
		if(!isConnected()) {
			Log.i("taltatia.Mortar", "No network connection.  Dismissing web.");
			return false;
		}
		
		return activity.showWebHtml(url);
	}
}
