// Stand-in for the Facebook SDK's internal Utility: puts the attribution and device fields of an app
// event into the JSON it is given.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

public final class Utility {
	public static void setAppEventAttributionParameters(JSONObject params, AttributionIdentifiers attributionIdentifiers,
			String anonymousAppDeviceGUID, boolean limitEventUsage, Context context) throws JSONException {
		if (attributionIdentifiers != null) {
			if (attributionIdentifiers.getAttributionId() != null) {
				params.put("attribution", attributionIdentifiers.getAttributionId());
			}
			if (attributionIdentifiers.getAndroidAdvertiserId() != null) {
				params.put("advertiser_id", attributionIdentifiers.getAndroidAdvertiserId());
				params.put("advertiser_tracking_enabled", !attributionIdentifiers.isTrackingLimited());
			}
			if (attributionIdentifiers.getAndroidInstallerPackage() != null) {
				params.put("installer_package", attributionIdentifiers.getAndroidInstallerPackage());
			}
		}
		params.put("anon_id", anonymousAppDeviceGUID);
		params.put("application_tracking_enabled", !limitEventUsage);
	}

	public static void setAppEventExtendedDeviceInfoParameters(JSONObject params, Context appContext) throws JSONException {
		JSONArray extinfo = new JSONArray();
		extinfo.put("a2");
		String packageName = appContext.getPackageName();
		int versionCode = -1;
		String versionName = "";
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
		// The Facebook SDK's extinfo array also carries further fields such as the carrier name,
		// CPU core count and storage sizes, but this stub ends at the screen density.
		extinfo.put(packageName).put(versionCode).put(versionName).put(Build.VERSION.RELEASE).put(Build.MODEL)
				.put(Locale.getDefault().toString()).put(TimeZone.getDefault().getID())
				.put(metrics.widthPixels).put(metrics.heightPixels).put(metrics.density);
		params.put("extinfo", extinfo.toString());
	}
}
