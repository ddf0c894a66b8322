package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

/**
 * Hands consumed Play purchases to AppsFlyer, which validates them with the app's Play licence key
 * and tracks them.
 */
public class Provider_AppsFlyerBackend
{
	private static final String TAG = "taltatia.Mortar.AppsFlyer";
	// Same placeholder as BillingManager's: the app's own Play licence key goes here.
	private static final String GOOGLE_PLAY_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

	private static Activity s_activity = null;

	public static void SetActivity(Activity activity)
	{
		s_activity = activity;
	}

	public static void validateAndTrackInAppPurchase(String signature, String purchaseData, String price, String currency)
	{
		Log.i(TAG, "validateAndTrackInAppPurchase " + price + " " + currency);
		Context context = (s_activity != null) ? s_activity : MortarApplication.getContext();
		AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(context, GOOGLE_PLAY_PUBLIC_KEY, signature, purchaseData, price, currency, new HashMap<String, String>());
	}
}
