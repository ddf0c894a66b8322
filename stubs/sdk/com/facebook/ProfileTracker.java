// Stand-in for the Facebook SDK's ProfileTracker: tracks from construction until stopTracking and
// hears every change of the current profile.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
	private static final List<ProfileTracker> s_tracking = new CopyOnWriteArrayList<>();

	public ProfileTracker() {
		startTracking();
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
		if (!s_tracking.contains(this)) s_tracking.add(this);
	}

	public void stopTracking() { s_tracking.remove(this); }

	public boolean isTracking() { return s_tracking.contains(this); }

	static void notifyChanged(Profile oldProfile, Profile newProfile) {
		for (ProfileTracker tracker : s_tracking) {
			tracker.onCurrentProfileChanged(oldProfile, newProfile);
		}
	}
}
