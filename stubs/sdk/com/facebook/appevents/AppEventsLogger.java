// Stand-in for the Facebook SDK's AppEventsLogger: keeps every logged event (name, value, parameters)
// in memory for reading back, and the install's anonymous device id in the SDK's preferences.
package com.facebook.appevents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
	public static final class LoggedEvent {
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		LoggedEvent(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters == null ? null : new Bundle(parameters);
		}
	}

	private static final List<LoggedEvent> s_logged = new CopyOnWriteArrayList<>();

	public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

	public void logEvent(String eventName, Bundle parameters) {
		s_logged.add(new LoggedEvent(eventName, null, parameters));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		s_logged.add(new LoggedEvent(eventName, valueToSum, parameters));
	}

	public static void activateApp(Context context) {
		s_logged.add(new LoggedEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, null));
	}

	/** Logged events are kept in memory: nothing to flush. */
	public static void onContextStop() {
	}

	public static String getAnonymousAppDeviceGUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE);
		String guid = prefs.getString("anonymousAppDeviceGUID", null);
		if (guid == null) {
			guid = "XZ" + UUID.randomUUID();
			prefs.edit().putString("anonymousAppDeviceGUID", guid).apply();
		}
		return guid;
	}

	/** Read-back: every event logged so far, in order. */
	public static List<LoggedEvent> getLoggedEvents() { return s_logged; }

	public static void clearLoggedEvents() { s_logged.clear(); }
}
