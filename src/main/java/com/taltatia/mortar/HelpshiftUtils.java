/*
 * Wraps the Helpshift support SDK. Initialise registers Support with Core and then installs with
 * the given credentials, and ShowConversation and ShowFaqs open the support screens on the game
 * activity. Metadata added through AddMetaDataValue lives in one static map that both screens
 * send, so values stay until ClearMetaDataValue empties it.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.HashMap;

public class HelpshiftUtils
{
	private static final String TAG = "HelpshiftBackend";
	
	/**
	 * Handed by reference into every conversation and FAQ config rather than rebuilt per call;
	 * keys and values are strings.
	 */
	static HashMap customMetadata = new HashMap();	

	public static void ClearMetaDataValue()
	{
		customMetadata.clear();
	}
	public static void AddMetaDataValue(String key, String value)
	{
		customMetadata.put(key,value);
	}

	public static void Initialise(String key, String domainName, String appName)
	{
		
		Log.i("Helpshift", "Initialise()");
	
		 InstallConfig config = new InstallConfig.Builder()
         .setEnableLogging(true)
                    .setNotificationIcon(R.drawable.icon_notification).build();
		 
		// Support must be registered with Core before install. Invalid credentials are only
		// logged, and the method returns normally.
		Core.init(Support.getInstance());
		
		try {
	        Core.install(MortarApplication.getContext(), key, domainName,
	                appName, config);
	    } catch (InstallException install) {
	        Log.e(TAG, "invalid install credentials : ", install);
	    }
	}
	
	public static int GetNotificationCount()
	{
		return Support.getNotificationCount();
	}
	
	public static void ShowConversation()
	{
		Log.i("Helpshift", "ShowConversation()");
				
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put("hideNameAndEmail", true);
		config.put("hs-custom-metadata", customMetadata);
		Support.showConversation(MortarGameActivity.sActivity, config);
	}
	
	public static void ShowFaqs()
	{
		Log.i("Helpshift", "ShowFaqs()");
		
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put("hideNameAndEmail", true);
		config.put("hs-custom-metadata", customMetadata);
		Support.showFAQs(MortarGameActivity.sActivity, config);
	}

}
