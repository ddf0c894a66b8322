// Stand-in for Play services' GoogleApiAvailability: Google Play services are present (SUCCESS);
// error strings and resolvability come from play-services-basement's GoogleApiAvailabilityLight.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight
{
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return sInstance;
	}

	@Override
	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		if (errorCode == ConnectionResult.SUCCESS)
		{
			return null;
		}
		return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).create();
	}
}
