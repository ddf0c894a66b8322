// Stand-in for Play Core's install.model.UpdateAvailability: whether an update is available.
package com.google.android.play.core.install.model;

public @interface UpdateAvailability
{
	int UPDATE_NOT_AVAILABLE = 1;
	int UPDATE_AVAILABLE = 2;
	int DEVELOPER_INITIATED_IN_APP_UPDATE_IN_PROGRESS = 3;
}
