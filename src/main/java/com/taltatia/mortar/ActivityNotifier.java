package com.taltatia.mortar;

import android.app.Activity;

/**
 * Implemented by modules that need the current activity; MortarGameActivity hands it over on every
 * resume to each notifier in s_activityNotifiers.
 */
public interface ActivityNotifier
{
	public void setActivity(Activity activity);
}
