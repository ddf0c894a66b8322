// Stand-in for the ads consent library's ConsentInformation: the lookup answers on the main looper
// with status UNKNOWN and the location unknown, unless a test places the user outside the EEA or
// makes the lookup fail.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.PerInstall;

public class ConsentInformation
{
	private static final PerInstall<ConsentInformation> sInstance = new PerInstall<>(ConsentInformation::new);

	private boolean mOutsideEea;
	private boolean mFailLookup;
	private boolean mKnownOutsideEea;

	private static ConsentInformation instance()
	{
		return sInstance.get();
	}

	public static ConsentInformation getInstance(Context context)
	{
		return instance();
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean failed;
			synchronized (this)
			{
				failed = mFailLookup;
				if (!failed)
				{
					mKnownOutsideEea = mOutsideEea;
				}
			}
			if (failed)
			{
				listener.onFailedToUpdateConsentInfo("Consent lookup failed");
			}
			else
			{
				listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
			}
		});
	}

	/** True until a lookup has found the user outside the EEA. */
	public synchronized boolean isRequestLocationInEeaOrUnknown()
	{
		return !mKnownOutsideEea;
	}

	/** Test hook: lookups from now on find the user outside the EEA. */
	public static void setLocationOutsideEeaForTest()
	{
		ConsentInformation info = instance();
		synchronized (info)
		{
			info.mOutsideEea = true;
		}
	}

	/** Test hook: lookups from now on fail (onFailedToUpdateConsentInfo). */
	public static void failLookupForTest()
	{
		ConsentInformation info = instance();
		synchronized (info)
		{
			info.mFailLookup = true;
		}
	}
}
