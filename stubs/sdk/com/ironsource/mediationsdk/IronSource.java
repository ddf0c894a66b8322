// Stand-in for the IronSource mediation SDK's IronSource: an ad a test's call shows delivers its
// impression to the registered listeners.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class IronSource {
	private static final List<ImpressionDataListener> s_listeners = new CopyOnWriteArrayList<>();

	/** No ad is on screen here, so the activity's lifecycle has nothing to pause or resume. */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void addImpressionDataListener(ImpressionDataListener listener) {
		if (!s_listeners.contains(listener)) s_listeners.add(listener);
	}

	public static void removeAllImpressionDataListeners() { s_listeners.clear(); }

	/** Test hook: an ad was shown; its impression reaches every registered listener. */
	public static void showAdForTest(ImpressionData impressionData) {
		for (ImpressionDataListener listener : s_listeners) {
			listener.onImpressionSuccess(impressionData);
		}
	}
}
