// Stand-in for the Facebook SDK's FacebookSdk: initialisation and the app's event-usage limit, read
// from the SDK's preferences.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context s_applicationContext;

	public static synchronized void sdkInitialize(Context applicationContext) {
		s_applicationContext = applicationContext.getApplicationContext();
	}

	public static synchronized boolean isInitialized() { return s_applicationContext != null; }

	public static boolean getLimitEventAndDataUsage(Context context) {
		return context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
				.getBoolean("limitEventUsage", false);
	}
}
