/*
 * Static bridge to Firebase Crashlytics. The user ID, typed custom keys and breadcrumb log lines
 * attach to later reports. Each Assert variant records a non-fatal exception whose message is the
 * description. The numbered variants have identical bodies, but each exception is built inside its
 * own method, so the recorded stack trace shows which variant a caller used. Initialise only
 * writes to logcat, and the event methods at the end have empty bodies, so calling them does
 * nothing.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MortarCrashlytics {
    
    /**
     * Does no Crashlytics setup; it only writes two logcat lines.
     */
    public static void Initialise() {
        Log.i("Crashlytics", "InitialiseJava()");
        
        Log.i("Crashlytics", "--- Initialise Done ---");
    }
    
    /**
     * The identifier is attached to every report sent after this call from this app instance.
     */
    public static void SetUserIdentifier(String identifier) {
    	FirebaseCrashlytics.getInstance().setUserId(identifier);
    }
 
    /**
     * Each setCustomKey overload keeps the value's type; setting the same key again replaces its
     * earlier value in later reports.
     */
    public static void SetKeyValue_String(String key, String string) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, string);
    }
 
    public static void SetKeyValue_Float(String key, float value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
 
    public static void SetKeyValue_Int(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    
    /**
     * The message is stored as a breadcrumb that travels with the next report rather than being
     * sent at once.
     */
    public static void Log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
  
    /**
     * Records a non-fatal report and returns; nothing is thrown, so the caller keeps running.
     */
    public static void Assert(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
    public static void Assert0(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
    public static void Assert1(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert2(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert3(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
    public static void Assert4(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert5(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }

	public static void Assert6(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert7(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	
    public static void Assert8(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }

    public static void Assert9(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
 
	public static void Assert10(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }

	public static void Assert11(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert12(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
    public static void Assert13(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
    
    public static void Assert14(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
    public static void Assert15(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert16(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert17(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
	public static void Assert18(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }

    public static void Assert19(String description) {
    	FirebaseCrashlytics.getInstance().recordException(new Exception(description));
    }
	
    /**
     * Analytics hooks with empty bodies; every argument is ignored and no event is sent.
     */
    public static void EventCustom(String eventName, String data) {
    }
 
    public static void EventCustomPair2(String eventName, String extra1Key, String extra1Value, String extra2Key, String extra2Value) {
    }
 
    public static void EventCustomPair3(String eventName, String extra1Key, String extra1Value, String extra2Key, String extra2Value, String extra3Key, String extra3Value) {
    }
	
    public static void EventCustomPair4(String eventName, String extra1Key, String extra1Value, String extra2Key, String extra2Value, String extra3Key, String extra3Value, String extra4Key, String extra4Value) {
    }
	
    public static void EventLevelStart(String levelName, String levelType) {
    }
    
    public static void EventLevelEnd(String levelName, String levelType, int score, boolean success) {
    }
	
	/**
	 * Also empty, so the event name goes nowhere.
	 */
	public static void SendEvent(String eventName) {
	}
}
