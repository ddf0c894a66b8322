/*
 * Bridges the Facebook SDK to the game's native code through static state. onCreate initialises
 * the SDK, the event logger, the callback manager and the login and token listeners, and every
 * later call relies on that setup. Login results, token refreshes and token changes all store the
 * user id, token and seconds-to-expiry in static fields and forward them to native code, but only
 * after Initialize has set the initialised flag. The analytics methods wrap fixed or native-built
 * parameters into bundles for the logger. The host activity must forward its activity-result,
 * resume, stop and destroy callbacks here.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.AttributionIdentifiers;
import com.facebook.internal.Utility;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltatia.mortar.GeneralUtilities;
import com.taltatia.mortar.MortarApplication;
import com.taltatia.mortar.NativeGameLib;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAndroid {
	/**
	 * Host activity, set by setActivity or onCreate; it is used for login, token refresh and the
	 * purchase JSON context, and by the social service for its dialogs.
	 */
	private static Activity s_activity = null;
	/**
	 * Created in onCreate; every event-logging method dereferences it, so onCreate must have run
	 * before any of them.
	 */
	private static AppEventsLogger s_logger;
	/**
	 * Gates the two native callbacks so native code hears nothing about sessions or logins until
	 * it has called Initialize.
	 */
	private static boolean s_initialised = false;
	private static String s_accessToken;
	private static String s_userId;
	/**
	 * Seconds until the token expires, kept as a decimal string because the native session
	 * callback takes strings.
	 */
	private static String s_expiresIn;
	/**
	 * Non-null means the onCreate setup has run; Destroy nulls it so the next onCreate repeats the
	 * setup. The share and request dialogs also register on it.
	 */
	private static CallbackManager s_callbackManager;
	private static AccessTokenTracker s_accessTokenTracker;
	private static ProfileTracker s_profileTracker;

	public static void setActivity(final Activity activity) {
		s_activity = activity;
	}

	public static Activity GetActivity(){
		return s_activity;
	}

	public static CallbackManager GetCallbackManager(){
		return s_callbackManager;
	}

	/**
	 * Order matters: the flag must be set before RequestCurrentSessionInfo, or
	 * GotCurrentSessionInfo would drop the report.
	 */
	public static void Initialize(){
		s_initialised = true;
		RequestCurrentSessionInfo();
	}

	/**
	 * Clearing the callback manager lets a later onCreate pass its null check and rebuild the
	 * listeners.
	 */
	public static void Destroy(){
		s_callbackManager = null;
		s_accessTokenTracker.stopTracking();
	}

	/**
	 * Reports the SDK's current token to native code, or three nulls when no one is logged in, so
	 * each call yields exactly one answer.
	 */
	public static void RequestCurrentSessionInfo(){

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			FacebookAndroid.s_accessToken = accessToken.getToken();
			// The long millisecond difference is divided before the int cast; a token expiring
			// 5,400,900 ms from now gives "5400".
			FacebookAndroid.s_expiresIn = "" + (int)((accessToken.getExpires().getTime() - (new Date()).getTime())/1000);
			FacebookAndroid.s_userId = accessToken.getUserId();
			FacebookAndroid.GotCurrentSessionInfo(FacebookAndroid.s_userId, FacebookAndroid.s_accessToken, FacebookAndroid.s_expiresIn);
		}else{
			FacebookAndroid.GotCurrentSessionInfo(null, null, null);
		}
	}

	public static void LevelFinished(String level_name){
		Bundle level_achieved = new Bundle();
        level_achieved.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level_name);
		s_logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level_achieved);
	}

	/**
	 * value becomes the event's value to sum, and the item id is tagged as a product content id.
	 */
	public static void SpentCredits(String id_item, float value){

		Bundle spent_credits = new Bundle();
		spent_credits.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
		spent_credits.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, id_item);
		s_logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, value, spent_credits);
	}

	public static void UnlockedAchievement(String id){

		Bundle achievement = new Bundle();
		achievement.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, id);
		s_logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, achievement);
	}

	public static void CompletedTutorial(String contentId, int success){

		Bundle completed_tutorial = new Bundle();
		completed_tutorial.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		completed_tutorial.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success);
		s_logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, completed_tutorial);
	}

	/**
	 * Logs one product of the given id, with price as the summed value in the given currency.
	 */
	public static void Purchased(String id_item, String currency, float price)
	{
		// Log purchases
		Bundle purchase = new Bundle();
		purchase.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
		purchase.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
		purchase.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, id_item);
		purchase.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		s_logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, price, purchase);

	}

	public static void onStop() {
        AppEventsLogger.onContextStop();
	}

	public static void onPause() {
        Log.i("facebook", "onPause() " + s_activity);
	}

	public static void onResume() {
        Log.i("facebook", "onResume() " + s_activity);
        // Call the 'activateApp' method to log an app event for use in analytics and advertising
		// reporting.  Do so in the onResume methods of the primary Activities that an app may be launched into.
        AppEventsLogger.activateApp(MortarApplication.getContext());
	}

	/**
	 * Native code builds a custom event in steps: get a bundle here, fill it with the
	 * EventParamPut methods, then pass it with an event name to FlushEvent.
	 */
	public static Bundle StartEventParams(){
		return new Bundle();
	}

	public static void EventParamPutFloat(Bundle event, String name, float value){
		event.putFloat(name, value);
	}

	public static void EventParamPutInt(Bundle event, String name, int value){
		event.putInt(name, value);
	}

	public static void EventParamPutString(Bundle event, String name, String value){
		event.putString(name, value);
	}

	public static void FlushEvent(Bundle event, String name){
		s_logger.logEvent(name, event);
	}

    /**
     * Builds a JSON string that pairs a hand-made purchase app event with the last store purchase
     * data and signature from GeneralUtilities. The event object and the custom event list are
     * nested as serialized strings, not objects, so a reader must parse each level again. Any
     * exception leaves the result as the empty string it started as.
     */
    public static String GetFacebokPurchasedEventString(String id_item, String currency, float price)
    {
        String result = "";
        try
        {
            Context context = s_activity.getApplicationContext();

            JSONObject jsonObject = new JSONObject();
            // Adds the SDK's attribution and device identifiers and its limit-event-usage setting
            // to the outer object.
            Utility.setAppEventAttributionParameters(jsonObject,
                    AttributionIdentifiers.getAttributionIdentifiers(context),
                    AppEventsLogger.getAnonymousAppDeviceGUID(context),
                    FacebookSdk.getLimitEventAndDataUsage(context),
                    context);

            Utility.setAppEventExtendedDeviceInfoParameters(
                    jsonObject, context);


            jsonObject.put("application_package_name", context.getPackageName());
            jsonObject.put("event", "CUSTOM_APP_EVENTS");

            JSONObject eventJson = new JSONObject();
            // Log time is in whole seconds; for example, 12,345 ms becomes 12.
            eventJson.put("_logTime", System.currentTimeMillis() / 1000);
            eventJson.put("_ui", "MortarGameActivity");
            eventJson.put("_eventName", "fb_mobile_purchase");
            eventJson.put("_valueToSum", price); 

            eventJson.put("fb_currency", currency);
            eventJson.put("fb_content_type", "product");
            // The item count is stored as the string "1", unlike the int that Purchased uses.
            eventJson.put("fb_num_items", "1");
            eventJson.put("fb_content_id", id_item);

            JSONArray customEventsArray = new JSONArray();
            customEventsArray.put(eventJson);
            jsonObject.put("custom_events", customEventsArray.toString());

            JSONObject allEvents = new JSONObject();
            allEvents.put("facebook_event", jsonObject.toString());

            allEvents.put("purchase_data", GeneralUtilities.s_lastPurchase_purchaseData);
            allEvents.put("signed_data", GeneralUtilities.s_lastPurchase_signedData);

            result = allEvents.toString();
        }catch(Exception e)
        {
        }

        return result;
    }
	//Common

	public static void onCreate(Bundle savedInstanceState, final Activity activity) {
        // Must run before any event logging, login or dialog use; it sets the activity first so
        // that the later steps and the social service can use it.
        FacebookAndroid.s_activity = activity;
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		// The deferred app link lookup runs on every call, even when the setup below is skipped; a
		// target URI, if there is one, goes to native code through GotAppLinkData.
		AppLinkData.fetchDeferredAppLinkData(activity,
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							if(appLinkData!=null)
							{
								if(appLinkData.getTargetUri()!=null)
								{
									String app_data = appLinkData.getTargetUri().toString();
									Log.i("Activity", "App Link Target URL2: " + app_data); 
									GotAppLinkData(app_data); 
								}
							}
						}
					}
				);
        // This guard stops repeated onCreate calls from registering duplicate login callbacks and
        // token trackers; setup only runs again after Destroy.
        if(s_activity != null && s_callbackManager == null){
			FacebookSdk.sdkInitialize(s_activity.getApplicationContext());

            Log.i("facebook", "onCreate()");

            s_logger = AppEventsLogger.newLogger(s_activity);

            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

            s_callbackManager = CallbackManager.Factory.create();

            // Login outcomes arrive here once onActivityResult has forwarded the result. Each path
            // ends in exactly one LoginFinished call, and null means success.
            LoginManager.getInstance().registerCallback(s_callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if(loginResult == null)
                            {
                                LoginFinished("LoginResult null in facebook sdk response");
                                return;
                            }
                            AccessToken accessToken = loginResult.getAccessToken();
                            if(accessToken == null){
                                LoginFinished("AccessToken null in facebook sdk response");
                                return;
                            }
                            FacebookAndroid.s_accessToken = accessToken.getToken();
                            FacebookAndroid.s_expiresIn = "" + (int)((accessToken.getExpires().getTime() - (new Date()).getTime())/1000);
                            FacebookAndroid.s_userId = accessToken.getUserId();


                            // Session info is sent before LoginFinished, so native code already
                            // holds the token when LoginFinished(null) arrives.
                            FacebookAndroid.GotCurrentSessionInfo(FacebookAndroid.s_userId, FacebookAndroid.s_accessToken, FacebookAndroid.s_expiresIn);

                            LoginFinished(null);
                        }

                        @Override
                        public void onCancel() {
                            LoginFinished("user cancelled");
                        }
                        @Override
                        public void onError(FacebookException exception) {
                            LoginFinished(exception.toString());

                        }});

						

            // The tracker fires on any change to the current token, including a refresh from
            // RenewToken and a logout from ClearCache. A null token clears the cached fields, and
            // native code then gets nulls.
            s_accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                    // Set the access token using
                    // currentAccessToken when it's loaded or set.

					if(currentAccessToken != null){
						FacebookAndroid.s_accessToken = currentAccessToken.getToken();
						FacebookAndroid.s_expiresIn = "" + (int)((currentAccessToken.getExpires().getTime() - (new Date()).getTime())/1000);
						FacebookAndroid.s_userId = currentAccessToken.getUserId();
					}else{
						FacebookAndroid.s_accessToken = null;
						FacebookAndroid.s_expiresIn = null;
						FacebookAndroid.s_userId = null;
					}
					FacebookAndroid.GotCurrentSessionInfo(FacebookAndroid.s_userId, FacebookAndroid.s_accessToken, FacebookAndroid.s_expiresIn);
                }
            };
        }
	}

	/**
	 * The host activity must forward its results here for the login, share and request callbacks
	 * to fire; this needs onCreate to have created the manager.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		s_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		Destroy();
	}

	//Session Management
	public static void Login(boolean permissionFriends)
	{
		// Logging out first makes each Login start a fresh session; if a token existed, the logout
		// also fires the token tracker with null.
		ClearCache();

		// Requests only public_profile; the outcome comes back through the callback registered in
		// onCreate.
		List<String> permissionNeeds = Arrays.asList("public_profile");
		LoginManager.getInstance().logInWithReadPermissions(FacebookAndroid.s_activity, permissionNeeds);
	}

	public static void ClearCache()
	{
		LoginManager.getInstance().logOut();
	}

	/**
	 * The refresh starts on the UI thread; the new token reaches native code through the token
	 * tracker, not through this method.
	 */
	public static void RenewToken(){
		FacebookAndroid.s_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AccessToken.refreshCurrentAccessTokenAsync();
			}
		});
	}

	//Callbacks
	public static void GotAppLinkData(String url_id) {
		// Notify the native code from the GL Thread just in case
		synchronized (NativeGameLib.GetSyncObj()) {
			FacebookAndroid.GotAppLinkDataNative(url_id);
		}
	}

	/**
	 * Both callbacks lock the object from NativeGameLib.GetSyncObj, so these native calls never
	 * overlap with other code holding that lock.
	 */
	public static void GotCurrentSessionInfo(String facebookId, String accessToken, String expiresIn) {
		if (!s_initialised) return;
		// Notify the native code from the GL Thread just in case
		synchronized (NativeGameLib.GetSyncObj()) {
			FacebookAndroid.GotCurrentSessionInfoNative(facebookId, accessToken, expiresIn);
		}
	}

	public static void LoginFinished(String errorMessage) {
		if (!s_initialised) return;
		// Notify the native code from the GL Thread just in case
		synchronized (NativeGameLib.GetSyncObj()) {
			FacebookAndroid.LoginFinishedNative(errorMessage);
		}
	}

	private static native void LoginFinishedNative(String errorMessage);
	private static native void GotCurrentSessionInfoNative(String facebookId, String accessToken, String expiresIn);
	private static native void GotAppLinkDataNative(String url_id);

}
