// Stand-in for the Facebook SDK's AttributionIdentifiers: the installer package from the package
// manager; no Facebook app attribution id and no advertising id exist here.
package com.facebook.internal;

import android.content.Context;

public class AttributionIdentifiers {
	private String androidInstallerPackage;

	public static AttributionIdentifiers getAttributionIdentifiers(Context context) {
		AttributionIdentifiers ids = new AttributionIdentifiers();
		ids.androidInstallerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return ids;
	}

	public String getAttributionId() { return null; }
	public String getAndroidAdvertiserId() { return null; }
	public String getAndroidInstallerPackage() { return androidInstallerPackage; }
	public boolean isTrackingLimited() { return false; }
}
