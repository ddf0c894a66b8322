// Stand-in for Play Core's AppUpdateInfo: the update's availability, version code and allowed types.
package com.google.android.play.core.appupdate;

import java.util.Arrays;

/**
 * Carries only availability, version code and allowed types; Play Core's also reports install
 * status and priority.
 */
public class AppUpdateInfo
{
	private final int mAvailability;
	private final int mVersionCode;
	private final int[] mAllowedTypes;

	AppUpdateInfo(int availability, int versionCode, int[] allowedTypes)
	{
		mAvailability = availability;
		mVersionCode = versionCode;
		mAllowedTypes = allowedTypes.clone();
	}

	public int updateAvailability()
	{
		return mAvailability;
	}

	public int availableVersionCode()
	{
		return mVersionCode;
	}

	public boolean isUpdateTypeAllowed(int appUpdateType)
	{
		for (int type : mAllowedTypes)
		{
			if (type == appUpdateType)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "AppUpdateInfo{availability=" + mAvailability + ", versionCode=" + mVersionCode + ", allowedTypes=" + Arrays.toString(mAllowedTypes) + "}";
	}
}
