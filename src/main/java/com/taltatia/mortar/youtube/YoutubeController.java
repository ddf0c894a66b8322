/*
 * Declares the operations of a YouTube player, plus a factory that chooses the implementation by
 * whether the YouTube app is installed. The factory passes the native owner pointer to each player
 * it creates. Errors go back to native code as enum ordinals.
 */
package com.taltatia.mortar.youtube;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.NativeGameLib;

interface YoutubeController
{
	public abstract void Initialize(String developerId);
	public abstract void Destroy();
	public abstract void PlayVideo(String videoID);
	public abstract void HidePlayer();
	
	/**
	 * Native code receives these by ordinal (PE_FailedToInitialize 0, PE_FailedToLoadVideo 1,
	 * PE_UnkownError 2), so reordering them changes the codes native code sees.
	 */
	enum PlayerError
	{
	    PE_FailedToInitialize,
	    PE_FailedToLoadVideo,
	    PE_UnkownError
	}
	
	public static class Factory
	{
		private static boolean isPackageInstalled(String packagename, Context context) 
    	{
            PackageManager pm = context.getPackageManager();
            try 
            {
            	// getPackageInfo throws NameNotFoundException when the package is absent, which
            	// gives the false result.
            	PackageInfo packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            	Log.i("YouTube", "YouTube Version Code: " + packageInfo.versionCode);
            	Log.i("YouTube", "YouTube Version Name: " + packageInfo.versionName);
                return true;
            }
            catch (PackageManager.NameNotFoundException e) {}
            return false;
        }
		
		public static YoutubeController CreateYoutubeController(long ownerPtr)
		{
			if(isPackageInstalled("com.google.android.youtube", MortarGameActivity.sActivity))
		    {
		        return new YoutubeControllerAPI(ownerPtr);
		    }
		    else
		    {
		        return new YoutubeControllerFallback(ownerPtr);
		    }
		}
		
		public static void ReportNativeError(long ownerPtr, PlayerError error)
		{
		    // The native call is made while holding the shared lock object from NativeGameLib.
		    synchronized(NativeGameLib.GetSyncObj())
		    {
		        native_ReportNativeError(ownerPtr, error.ordinal());
		    }
		}
		
		static native void native_ReportNativeError(long ownerPtr, int error);
	}
}
