// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction until stopTracking and
// hears every change of the current access token.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> s_tracking = new CopyOnWriteArrayList<>();

	public AccessTokenTracker() {
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		if (!s_tracking.contains(this)) s_tracking.add(this);
	}

	public void stopTracking() { s_tracking.remove(this); }

	public boolean isTracking() { return s_tracking.contains(this); }

	static void notifyChanged(AccessToken oldToken, AccessToken newToken) {
		for (AccessTokenTracker tracker : s_tracking) {
			tracker.onCurrentAccessTokenChanged(oldToken, newToken);
		}
	}
}
