/*
 * Hosts a native game on top of GameActivity and relays Android events to native code, to
 * GameManager and to the listeners in s_activityListeners. It also sends them to a fixed set of
 * integration classes that are called by name through GeneralUtilities. onCreate sets the shared
 * static state: mGame, sActivity, Advertising.handler and the activity references in the helper
 * classes. The static entry points all depend on that state, so they need onCreate to have run
 * first. The activity also routes launch URIs, deep links and push extras, keeps the window
 * immersive, handles storage permission and consent state, and drives in-app updates. It builds
 * the alert dialogs that showDialog creates by numeric id.
 */
package com.taltatia.mortar;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.tracker.Tracker;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.androidgamesdk.GameActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MortarGameActivity extends GameActivity
{

    /**
     * Loads the native library when the class is initialized, before any instance exists, so
     * native methods such as NotifyHandleOpenURLNative can be linked when first called.
     */
    static
    {
        System.loadLibrary("mortargame");
    }

    private static final int MENU_REQUEST_CODE = 69;

    /**
     * Filled in onCreate from GameActivity's content view id and handed to the web view service by
     * reflection; it stays null until then.
     */
    public FrameLayout mViewContainer = null;
	boolean inMenu = false;
    
	/**
	 * Both controller fields stay null when their constructors fail in onCreate, which is why
	 * onPause and onResume check them before use.
	 */
	public MogaController mMogaController = null;
	public AndroidGameControllerManager mAndroidGameControllerManager = null;
    /**
     * Set in onCreate by CreateMotionHandler, which falls back to a NullMotionInputHandler instead
     * of null; dispatchGenericMotionEvent calls it with no null check.
     */
    private MotionInputHandler mMotionInputHandler = null;
	/**
	 * Set just before handing off to the expansion downloader. onCreate then stops early, and
	 * onDestroy skips license cleanup, listener teardown and the process kill.
	 */
	protected boolean m_isLaunchingOtherActivity = false;

    /**
     * Read from the application meta-data key "keepScreenOn" in onCreate; when true, every
     * RestoreImmersiveMode pass re-adds FLAG_KEEP_SCREEN_ON.
     */
    private boolean keepScreenOn = false;

    /**
     * Passes str_IN by reflection to CalabashBackDoor on the class named
     * com.taltatia.mortar.Calabash with a null target, and returns that method's string result
     * unchanged.
     */
    public String CalabashBackdoorEntry(String str_IN)
    {
        return GeneralUtilities.CallClassMethodReturnString(null, "com.taltatia.mortar.Calabash", "CalabashBackDoor","<VOID>", String.class, str_IN);
    }

  /**
   * Only logs before deferring to GameActivity; no game state is updated here on rotation or other
   * configuration changes.
   */
  @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("Mortar.Taltatia", "OnConfigurationChanged");
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Assigned in onCreate only after the expansion check passes. Every static helper below that
     * dereferences it (MyPostInit, check_update, the permission and consent helpers,
     * MortarShutdownApp) needs a created activity.
     */
    public static MortarGameActivity sActivity = null;
    public static Activity GetActivity()
    {
        return sActivity;
    }

    /**
     * Created at the very start of onCreate, before super.onCreate. As a result, MyPreInit,
     * ProcessKeys and MySurfaceCreated find it set once creation has begun.
     */
    public static GameManager mGame = null;
    public static void SetScreenResolution(final int width, final int height)
    {
        Advertising.handler.post(new Runnable()
        {
            public void run()
            {
            }
        });
    }

    /**
     * Static, so registrations outlive a recreated activity. Start, resume and result events reach
     * listeners in registration order, while pause, stop and destroy events walk the list
     * backwards. The list is not synchronized.
     */
    public static List<MortarActivityEventListener> s_activityListeners = new ArrayList<MortarActivityEventListener>();
    /**
     * On each onResume, every notifier in this list receives the current activity through
     * setActivity.
     */
    public static List<ActivityNotifier> s_activityNotifiers = new ArrayList<ActivityNotifier>();
    //Local Ip Address
    private static String private_ip=null;
    /**
     * The size and index form a read cursor over private_ip. lengthLocalIpAddress resets the
     * cursor, and each getLocalIpAddressCharacter call advances it by one.
     */
    private static int private_ip_size = 0;
    private static int private_ip_index = 0;

    /**
     * Adds with no duplicate check, so a listener registered twice receives every event twice.
     */
    public static void RegisterMortarActivityEventListener(MortarActivityEventListener listener) {
        s_activityListeners.add(listener);
    }

    /**
     * List.remove drops only the first matching entry, so a listener registered twice must be
     * unregistered twice.
     */
    public static void UnregisterMortarActivityEventListener(MortarActivityEventListener listener){
        s_activityListeners.remove(listener);
    }

    /**
     * Fans the result out by reflection to a fixed list of integration classes, each getting the
     * same three arguments, and then to the registered listeners. This includes the in-app update
     * result with REQUEST_CODE_UDPATE and the Play services dialog result; no request code is
     * special-cased here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GGSProvider","onActivityResult", int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid","onActivityResult", int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GoogleUtils","onActivityResult",int.class, int.class, Intent.class,requestCode,resultCode,data);
  
        // Listeners run after all the reflective targets, in registration order.
        for (MortarActivityEventListener listener: s_activityListeners){
            listener.OnMortarActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Returns once Advertising.handler has run everything queued before this call, or after at
     * most 100 ms. If called on the thread that owns that handler, the posted runnable cannot run
     * until this returns, so the call always waits the full 100 ms.
     */
    public void waitForPendingEvents(){
    	// Starting with zero permits makes tryAcquire block until the posted runnable releases
    	// one.
    	final Semaphore sema = new Semaphore(0);
    	Advertising.handler.post(new Runnable() {
			public void run() {
				try{
					sema.release();
				}catch (Exception e) {
				}
			}
		});
    	
    	try{
    		// The boolean from tryAcquire is dropped, so the caller cannot tell whether the queue
    		// drained or the wait timed out.
    		sema.tryAcquire(100, TimeUnit.MILLISECONDS);
    	}catch(Exception e){}
    }
    
    /**
     * Re-runs RestoreImmersiveMode every 3 seconds; isPosted records whether a further run is
     * already queued, so RestoreImmersiveMode does not queue a second one.
     */
    class ImmersiveModeRunnable implements Runnable {
        public boolean isPosted = false;
        public void run() {
            // isPosted is cleared first so that the check at the end of RestoreImmersiveMode sees
            // no pending run and posts the next one; its true result is then stored back, keeping
            // the 3-second cycle going.
            isPosted = false;
            isPosted = RestoreImmersiveMode();
        }
    }

    private ImmersiveModeRunnable restoreImmersiveModeRunnable = new ImmersiveModeRunnable();
    /**
     * Latched to true by SetImmersiveMode and never set back to false in this class. Once enabled,
     * the periodic re-application continues for the life of the activity.
     */
    private boolean shouldBeImmersive = false;
    
    /**
     * Called from onCreate and whenever the window regains focus. System UI flags are cleared when
     * other windows or the user bring the bars back.
     */
    private void SetImmersiveMode() {
        shouldBeImmersive = true;
        RestoreImmersiveMode();
    }

    /**
     * Exposes GameActivity's mSurfaceView field, which carries the immersive flags and the
     * window-insets listener.
     */
    public SurfaceView GetSurfaceView (){
        return mSurfaceView;
    }

    /**
     * Returns whether this call queued a new delayed pass. It returns false when immersive mode
     * was never requested or a pass is already queued.
     */
    private boolean RestoreImmersiveMode() {
        if (!shouldBeImmersive) {
            return false;
        }
        boolean methodCalled = false;
        try {
            // The KITKAT constant and all six View flags are looked up by reflection at run time.
            // Any failure in that lookup, or a null mSurfaceView, leaves methodCalled false and
            // falls through to plain fullscreen.
            if (android.os.Build.VERSION.SDK_INT >= (Integer) android.os.Build.VERSION_CODES.class.getField("KITKAT").get(null)) {
                if (mSurfaceView != null) {
                    Method setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
                    // The six flags are ORed into one mask: sticky immersive, stable layout,
                    // layout behind the navigation and status bars, and hidden navigation and
                    // status bars.
                    setSystemUiVisibility.invoke(mSurfaceView,
                            (Integer) View.class.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY").get(null) |
                            (Integer) View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_STABLE").get(null) |
                            (Integer) View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION").get(null) |
                            (Integer) View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN").get(null) |
                            (Integer) View.class.getDeclaredField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").get(null) |
                            (Integer) View.class.getDeclaredField("SYSTEM_UI_FLAG_FULLSCREEN").get(null));

                    methodCalled = true;
                }
            }
        } catch (Exception e) {
            methodCalled = false;
        }

        // Reached on old SDKs, when mSurfaceView is not yet available, or when reflection threw.
        // The same FLAG_FULLSCREEN setup as in onCreate is reapplied.
        if (!methodCalled) {
            // Fall back to old non-immersive mode if we don't have immersive mode.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        if(keepScreenOn){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Queues the next pass 3000 ms later unless isPosted says one is already waiting.
        // postDelayed's result becomes the return value, which only ImmersiveModeRunnable stores
        // back into isPosted.
        return restoreImmersiveModeRunnable.isPosted ? false : getWindow().getDecorView().postDelayed(restoreImmersiveModeRunnable, 3000);
    }

	/**
	 * Schedules a relaunch with a copy of the launching intent 3 seconds from now, then finishes
	 * this activity. The RTC alarm type does not wake a sleeping device, so the relaunch then
	 * waits until the device wakes.
	 */
	public void restartApp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				manager.set(AlarmManager.RTC, System.currentTimeMillis() + 3000,
						PendingIntent.getActivity(getBaseContext(), 0,
								new Intent(getIntent()), PendingIntent.FLAG_IMMUTABLE));
				finish();
			}
		});
	}
	
    /**
     * Delegates to GameManager and returns its result; mGame must already exist, which holds from
     * the start of onCreate.
     */
    public static boolean MyPreInit() {
        return mGame.SystemInit2();
    }

    /**
     * The launch URI is forwarded only when the extras have no
     * "com.taltatia.mortar.fromNotification" string. This needs sActivity to be set.
     */
    public static void MyPostInit() {
        // Pass on the launch URI unless launched from a notification.
        Bundle data = sActivity.getIntent().getExtras();
        // Bundle.getString returns null for a non-string value, so only a string extra under this
        // key counts. For example, a boolean stored there leaves fromNotification false and the
        // URI is still forwarded.
        boolean fromNotification = data != null && data.getString("com.taltatia.mortar.fromNotification") != null;
        
        if (!fromNotification) {
            Uri launchURI = sActivity.getIntent().getData();
            
            if (launchURI == null) {
                Log.i("taltatia.Mortar", "launchuri is null");
            } else {
                Log.i("taltatia.Mortar", "launchURI is: " + launchURI.toString());
                // Uses LaunchedFromUrl2, while URIs that arrive later through onNewIntent go to
                // LaunchedFromUrl in HandleReceivedIntent.
                NativeGameLib.LaunchedFromUrl2(launchURI.toString());
            }
        }
    }

    /**
     * Returns false for home, menu, call and volume keys, so the system keeps handling them;
     * volume keys then adjust the music stream chosen in onCreate. Every other key is queued in
     * GameManager and consumed, and it is acted on when ProcessKeys runs.
     */
    protected boolean ProcessKeyEvent(int keyCode, KeyEvent event) {
        // Special case keys which we don't want to handle.
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            return false;
        }
        mGame.RegisterKeyEvent(event);
        return true;
    }

    /**
     * Counterpart of RegisterKeyEvent: hands the queued key events to GameManager for processing.
     */
    public static void ProcessKeys() {
        mGame.ProcessKeys();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Key-down and key-up go through the same filter, so the game receives both and tells
         // them apart by the event's action.
         return ProcessKeyEvent(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return ProcessKeyEvent(keyCode, event);
    }
    
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Every generic motion event (joysticks, mice, trackpads) is consumed and returned as
        // handled without calling super, so the view hierarchy never sees them.
        mMotionInputHandler.onMotionEvent(event);
        return true;
    }

    public static void MySurfaceCreated() {
        mGame.onMySurfaceCreated();
    }

    public static void LockGame() {
        NativeGameLib.MyLock();
    }

    public static void UnlockGame() {
        NativeGameLib.MyUnlock();
    }

    /**
     * Returns null both when the activity declares no meta-data and when the activity component
     * cannot be found, so callers must null-check.
     */
    private Bundle getActivityMetaDataBundle() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo ai = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

            if (ai.metaData != null) {
                return ai.metaData;
            }
            else {
                Log.i("taltatia.Mortar", "No meta-data for this activity!");
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.e("taltatia.Mortar", "Couldn't find this class in the AndroidManifest!");
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Sets m_isLaunchingOtherActivity before finish so that onCreate stops and onDestroy leaves
     * the process running. The current launch intent travels as the extra
     * com.taltatia.originalIntent.
     */
    private void LaunchGooglePlayExpansionDownloader() {
        m_isLaunchingOtherActivity = true;

        Intent intent = new Intent();
        intent.setClassName(this, "com.taltatia.mortar.ExpansionDownloaderActivity");
        intent.putExtra("com.taltatia.originalIntent", getIntent());
        startActivity(intent);
        
        finish();
    }

    /**
     * Returns an empty string until sActivity is set; otherwise it returns the downloader class's
     * GetXApkFileVersion result converted with toString.
     */
    public static String GetExpansionFileVersion() {
    	String expansionVersion = "";
    	if(sActivity != null)
    	{
    		expansionVersion = GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "GetXApkFileVersion", Context.class, sActivity).toString();
    	}
    	return expansionVersion;
    }
    
    /**
     * Request code passed to the Play services error dialog; its result comes back through
     * onActivityResult like any other.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Preference file and key that record whether the storage-permission popup has been offered
     * once; a missing key reads as true.
     */
    private static final String PREFS_FILE_NAME = "preference_permission";
    private static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";
    private static boolean getApplicationLaunchedFirstTime(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_FILE_NAME, Activity.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_FIRST_TIME_KEY, true);
    }
    private static void setApplicationLaunchedFirstTime(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_FIRST_TIME_KEY, false);
        // commit writes synchronously, so the false flag is on disk before
        // CheckShowPopupStoragePermission returns true.
        editor.commit();
    }

    /**
     * Runtime permission prompts exist from API 23 (M); below that, install-time grants apply.
     */
    private static boolean isRuntimePermissionRequired() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Request code for the in-app update flow, used both by check_update and by the resume check
     * in onResume.
     */
    public static final int REQUEST_CODE_UDPATE = 3453;

    /**
     * Opens urlStore through Advertising.showWebHtml in three cases: the update-info query fails,
     * no immediate update is available or allowed, or starting the flow throws. Only a successful
     * query with UPDATE_AVAILABLE and IMMEDIATE allowed starts the in-app flow. The work runs in
     * the completion callback, so the method returns before any of this happens.
     */
    public static void check_update(final String urlStore){
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(sActivity.getApplicationContext());

        // Query for available updates.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
             @Override
             public void onComplete(Task<AppUpdateInfo> task) {
                  if (task.isSuccessful() == false)
                  {
                      Log.w("taltatia.Mortar", "getAppUpdateInfo failed", task.getException());
                      Advertising.showWebHtml(urlStore);//open store page directly;
                      return;
                  }

                  AppUpdateInfo appUpdateInfo = task.getResult();
                  Log.i("taltatia.Mortar", "check pending update " + appUpdateInfo.updateAvailability() + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) + " " +appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) + " " + appUpdateInfo.availableVersionCode());

                  // Checks that the platform will allow the specified type of update.
                  if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType. IMMEDIATE))
                  {
                      // Start an update.
                      try {
                          // The flow reports back through sActivity's onActivityResult with
                          // REQUEST_CODE_UDPATE.
                          appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MortarGameActivity.sActivity, REQUEST_CODE_UDPATE);
                      } catch (IntentSender.SendIntentException e) {
                          e.printStackTrace();
                          Advertising.showWebHtml(urlStore);//open store page directly;
                      }
                  }
                  else
                  {
                      Advertising.showWebHtml(urlStore);//open store page directly;
                  }
             }
           });
    }

    /**
     * The two request codes split the results in onRequestPermissionsResult. Code 13 is the
     * expansion-file check, which finishes the activity on denial; code 14 is the request made
     * through RequestStoragePermission, whose outcome goes to native code.
     */
    private static int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 13;
    private static int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS = 14;

    public static String pHash = "";

    /**
     * Reads the current grant state only; it never prompts.
     */
    public static boolean CheckStoragePermission()
    {
        int permission = ContextCompat.checkSelfPermission(sActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    public static void MyANR()
    {
        sActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                while (true) {}
            }
        });
    }

    /**
     * Below API 23 this always returns false. Otherwise it returns true when the system says a
     * rationale should be shown, or exactly once on the first call ever, which consumes the stored
     * flag. On a fresh install the rationale check is false because nothing has been asked yet,
     * the flag is true, and the call returns true. A later call returns false unless the user has
     * denied the permission once.
     */
    public static boolean CheckShowPopupStoragePermission()
    {
        if (!isRuntimePermissionRequired())
        {
            return false;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            return true;
        }
        else if (getApplicationLaunchedFirstTime(sActivity))
        {
            setApplicationLaunchedFirstTime(sActivity);
            return true;
        }

        return false;
    }

    /**
     * Uses request code 14, so the user's answer reaches NativeGameLib.StoragePermissionResult
     * through onRequestPermissionsResult.
     */
    public static void RequestStoragePermission()
    {
        ActivityCompat.requestPermissions(sActivity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS);
    }

    /**
     * Set in onCreate when the launch intent's action is com.google.intent.action.TEST_LOOP. It
     * then disables the consent request and the Play services check.
     */
    private static Boolean s_isTestLoop = false;

    public static boolean IsTestLoop()
    {
        return s_isTestLoop;
    }

    /**
     * Does nothing unless the activity meta-data flag com.taltatia.usesGooglePlayExpansionFiles is
     * true. When the files are delivered, it only asks for write permission if that permission is
     * missing, and the answer arrives later in onRequestPermissionsResult with code 13. Otherwise
     * it hands off to the downloader, which finishes this activity.
     */
    private void EnsureGooglePlayExpansionsAreDownloaded() {
        Bundle metaData = getActivityMetaDataBundle();
        if (metaData != null && metaData.getBoolean("com.taltatia.usesGooglePlayExpansionFiles")) {
            if (GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "expansionFilesDelivered", false, Context.class, this)) {
                // Ensure we have write permission for Android M.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("taltatia.Mortar", "WRITE_EXTERNAL_STORAGE not granted!");
                    ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
            else {
                LaunchGooglePlayExpansionDownloader();
            }
        }
    }

    /**
     * Tri-state read through GetGDPRShow: 0 means no consent dialog, -1 means the answer is still
     * pending, 1 means show the dialog.
     */
    public static int s_gdpr_show = 0;
    /**
     * Sets 0 at once during a test loop or when UserDataConsentActivity says no consent is
     * required. Otherwise it sets -1 and starts an asynchronous consent-info request whose
     * callbacks set the final value.
     */
    public static void InitGDPRShow()
    {
        if (s_isTestLoop)
        {
            s_gdpr_show = 0;
            return;
        }

        if (!UserDataConsentActivity.IsConsentRequired(sActivity))
        {
            s_gdpr_show = 0;
            return;
        }

        s_gdpr_show = -1;
        ConsentInformation.getInstance(sActivity.getApplicationContext()).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"},
            new ConsentInfoUpdateListener()
            {
                @Override
                public void onConsentInfoUpdated (ConsentStatus consentStatus)
                {
                    Log.d("taltatia.Mortar", "onConsentInfoUpdated " + consentStatus + " hollis " + ConsentInformation.getInstance(sActivity.getApplicationContext()).isRequestLocationInEeaOrUnknown());
                    // A location in the EEA, or an unknown one, means the dialog must be shown.
                    // Any other location is recorded as consent given and needs no dialog.
                    if (ConsentInformation.getInstance(sActivity.getApplicationContext()).isRequestLocationInEeaOrUnknown())
                    {
                        s_gdpr_show = 1;
                    }
                    else
                    {
                        UserDataConsentActivity.SaveConsentGiven(sActivity);
                        s_gdpr_show = 0;
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo (String errorDescription)
                {
                    Log.d("taltatia.Mortar", "onConsentInfoUpdated error " + errorDescription);
                    // A failed lookup is treated the same as an EEA location, so the dialog is
                    // shown rather than skipped.
                    s_gdpr_show = 1;
                }
            }
        );
    }

    public static void SaveConsentResult()
    {
        UserDataConsentActivity.SaveConsentGiven(sActivity);
    }

    public static int GetGDPRShow()
    {
        return s_gdpr_show;
    }

    public static void ResetUserDataConsent()
    {
        UserDataConsentActivity.RemoveConsentGiven(sActivity);
    }

    /**
     * Shows the resolution dialog when the error is user-resolvable and only logs otherwise;
     * onCreate ignores the returned boolean.
     */
    private boolean checkPlayServices() {
      GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
      int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
      if (resultCode != ConnectionResult.SUCCESS) {
          if (apiAvailability.isUserResolvableError(resultCode)) {
              apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
          } else {
              Log.i("taltatia.Mortar", "This device is not supported.");
          }
          return false;
      }
      return true;
  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Class.forName loads and initializes AsyncTask here on the UI thread before anything else
        // runs; any Throwable from that is swallowed.
        try{
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore) {
            // ignored
        }

        // GameManager is built before super.onCreate so it already exists during GameActivity's
        // own setup.
        mGame = new GameManager(this.getApplicationContext(), this);

		// mSurfaceView is used right after this call, so the insets listener has to be attached
		// after super.onCreate.
		super.onCreate(savedInstanceState);
        //hook for attaching onApplyWindowInsetsListener
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // When a display cutout exists, its safe insets are sent to native code in left,
            // right, top, bottom order. The insets are returned unchanged, and nothing is sent
            // when there is no cutout.
            mSurfaceView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        Log.i("com.taltatia", "onViewInsetsUpdated: "
                            + displayCutout.getSafeInsetLeft() + " "
                            + displayCutout.getSafeInsetRight() +  " "
                            + displayCutout.getSafeInsetTop() +  " "
                            + displayCutout.getSafeInsetBottom());
                        NativeGameLib.onViewInsetsUpdated(displayCutout.getSafeInsetLeft(),
                            displayCutout.getSafeInsetRight(),
                            displayCutout.getSafeInsetTop(),
                            displayCutout.getSafeInsetBottom());
                    }
                    return insets;
                }
            });
        }

        Intent TestIntent=getIntent();
        if(TestIntent!=null && TestIntent.getAction()!=null)
        {
            if(TestIntent.getAction().equals("com.google.intent.action.TEST_LOOP"))
            {
                TestIntent.getIntExtra("scenario", 0);

                Log.d("taltatia.Mortar", "TEST_LOOP!!!");
                s_isTestLoop = true;
            }
        }

        // Ensure we have all Google Play expansion files before we do anything.
        EnsureGooglePlayExpansionsAreDownloaded();

        // Returns before sActivity is set and before any other setup below runs, since the
        // downloader has already taken over and finish has been called.
        if (m_isLaunchingOtherActivity) {
            return;
        }

        sActivity = this;

        keepScreenOn = (getApplicationInfo().metaData != null) && getApplicationInfo().metaData.getBoolean("keepScreenOn");

        LocalNotificationService.CreateDefaultNotificationChannel();
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager","setActivity", Activity.class,this);
        // Initialize the pause state.f
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);

        // The filter matches screen on, screen off and user present, but ScreenReceiver reacts
        // only to the latter two.
        this.registerReceiver(new ScreenReceiver(), screenFilter);
        // Ties the hardware volume keys to the music stream; ProcessKeyEvent passes them through
        // to the system for that reason.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Log.i("Version SDK",""+Build.VERSION.SDK_INT);
        // Sets fullscreen flags on every SDK except Honeycomb, API 11 to 13.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            Log.i("Setting","fullscreen");
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Short-edges mode lets content extend into cutout areas on the short edges; the
            // insets listener then tells native code how much of that area is covered.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
            Log.i("Setting","Enabling display in cutouts");
        }

        if(keepScreenOn){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mViewContainer=findViewById(contentViewId);
        Log.i("hollis","hollis view " + mViewContainer);
        // Added unconditionally here, whatever the keepScreenOn meta-data says;
        // RestoreImmersiveMode re-adds it only when keepScreenOn is true.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SetImmersiveMode();
        Advertising.activity = this;
        PushServiceUtilities.activity = this;
        // The no-argument Handler binds to the UI thread's looper, since onCreate runs there.
        // waitForPendingEvents and the location service set up below post work to it, so it must
        // exist before setHandler is called.
        Advertising.handler = new Handler();
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService","setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService","setHandler",Handler.class, Advertising.handler);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService","setActivity",Activity.class,this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService","setFrameLayout",FrameLayout.class, mViewContainer);
        MortarCrashlytics.Initialise();
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid","setActivity",Activity.class,this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.TwitterAndroid","setActivity",Activity.class,this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate","setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager","setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GGSProvider","setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService","setActivity",Activity.class, this);
        // The launch intent goes only to the deep-link and intent-handling classes here;
        // HandleReceivedIntent is not run for it, and its URI reaches native code through
        // MyPostInit instead.
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleDeepLinkService","handleDeepLink",Intent.class, this.getIntent());
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "HandleIntent", Intent.class, this.getIntent());
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayAppStoreUtils", "setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AmazonAppStoreUtils", "setActivity",Activity.class, this);		
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.SkyNet_BricknetIAP", "setActivity",Activity.class, this);		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "setActivity",Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid", "setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onCreate", Bundle.class,Activity.class, savedInstanceState, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AppsFlyerBackend", "SetActivity",Activity.class, this);
        // A new impression listener is added on every onCreate.
        IronSource.addImpressionDataListener(new IronSourceMediation_ImpressionDataListener());
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FortumoBillingManager", "setActivity", Activity.class, this);

        // Samsung Carnival code
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onCreate", Bundle.class, savedInstanceState);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onCreate", Activity.class, this);
        // END SAMSUNG CARNIVAL CODE

        // BTLE Controllers //
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bluetoothle.BTLEController", "setActivity",Activity.class, this);

        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.BackgroundWebRequest", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService", "setActivity",Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GoogleUtils", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor", "setActivity", Activity.class, this);
        InitLicense();
        // Committed keyboard text goes to NativeTextInputListener, which forwards it to native
        // code.
        SoftKeyboard.setTextInputListener(new NativeTextInputListener());
        SoftKeyboard.Prepare();

        this.mMotionInputHandler = CreateMotionHandler();

        // The generic controller manager survives both an Exception and a missing class; the
        // controller below catches only Exception, so errors such as NoClassDefFoundError are not
        // handled there.
        try {
            this.mAndroidGameControllerManager = new AndroidGameControllerManager(this);
            Log.i("taltatia.Mortar", "Created AndroidGameControllerManager");
        } catch (Exception e) {
            Log.i("taltatia.Mortar", "Failed to create AndroidControllerManager");
        } catch (NoClassDefFoundError e) {
            Log.i("taltatia.Mortar", "Failed to find class for AndroidControllerManager");
        }

		try {
            this.mMogaController = new MogaController(this);
            Log.i("taltatia.Mortar", "Created MogaController");
        } catch (Exception e) {
		  Log.i("taltatia.Mortar", "Failed to create MogaController");
		}

        
        // Skipped during a test loop, so no Play services dialog appears then.
        if (!s_isTestLoop)
        {
            checkPlayServices();
        }

        // Fetches the push registration token asynchronously on every create. On success it is set
        // as the AppLog header fcm_registration_token; on failure it is only logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("taltatia.Mortar", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("taltatia.Mortar", "hollis token2 received");
                        HashMap<String, Object> customHeaders = new HashMap<String, Object>();
                        customHeaders.put("fcm_registration_token", token);
                        AppLog.setHeaderInfo(customHeaders);
                    }
                });
	}
    
    public MotionInputHandler getMotionInputHandler() {
        return this.mMotionInputHandler;
    }
    
    /**
     * Catching Throwable also covers class-loading errors, so the caller always gets a usable
     * handler, the null variant at worst.
     */
    protected static MotionInputHandler CreateMotionHandler() {
        try {
            return new MotionInputHandler();
        } catch (Throwable e) {
            Log.e("taltatia.Mortar", "Failed to create Motion hander, reason: " + e.getMessage());
            return new NullMotionInputHandler();
        }
    }

    /**
     * Logs at error level so the address appears under the default log filter.
     */
    public static void showLocalIpAddress()
    {
        Log.e("taltatia.Mortar", "Local IP: " + MortarGameActivity.getLocalIpAddress());
    }
    
    // Caches the address for getLocalIpAddressCharacter
    public static int lengthLocalIpAddress()
    {
    	// Refreshes the cached address and rewinds the cursor. The result is 0 when no address is
    	// found. For example, a 9-character address returns 9, then 9 calls to
    	// getLocalIpAddressCharacter yield its characters in order and the tenth returns -1.
    	private_ip = MortarGameActivity.getLocalIpAddress();
    	private_ip_size = 0;
    	private_ip_index = 0;
    	if(private_ip != null)
    	{
    		private_ip_size = private_ip.length();
    	}
        return private_ip_size;
    }
    
    /**
     * Returns the next character as its int code and advances the shared static cursor. It returns
     * -1 when nothing is cached or every character has been read; the cursor has no
     * synchronization.
     */
    public static int getLocalIpAddressCharacter()
    {
    	if(MortarGameActivity.private_ip != null && MortarGameActivity.private_ip_size > 0 && MortarGameActivity.private_ip_index < MortarGameActivity.private_ip_size)
    	{
    		MortarGameActivity.private_ip_index++;
    		return MortarGameActivity.private_ip.charAt(MortarGameActivity.private_ip_index-1);
    	}
    	return -1;
    }

    /**
     * Returns the first non-loopback address of any interface in enumeration order, which may be
     * an IPv6 form. It returns null when there is none or when listing interfaces throws
     * SocketException.
     */
    public static String getLocalIpAddress() {
    	Log.e("taltatia.Mortar", "getLocalIpAddress");
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface interfaceInRange = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = interfaceInRange
                        .getInetAddresses(); enumIpAddress.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("taltatia.Mortar", ex.toString());
        }
        return null;
    }

    /**
     * Calls finish on the caller's thread, whereas shutdownApp posts finish to the UI thread.
     */
    public static void MortarShutdownApp(){
    	sActivity.finish();
    }
    
    public void shutdownApp(){
    	runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
    }

    @Override
    protected void onPause() {

        // Sound is paused before super.onPause, mirroring onResume, where sound resumes only after
        // everything else.
        SoundStateManager.onPause();

        super.onPause();

        if (mMogaController != null)
    	{
    		mMogaController.onPause();
        }

        if (mAndroidGameControllerManager != null)
        {
        	mAndroidGameControllerManager.onPause();
        }
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onPause");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend", "onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "onPause");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onPause");
	    GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onPause");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor", "onPause");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdMobMediationBackend", "onPause");
        IronSource.onPause(this);
        
        // Listeners are paused in reverse registration order, so the last one registered is paused
        // first.
        for (ListIterator<MortarActivityEventListener> it = s_activityListeners.listIterator(s_activityListeners.size()); it.hasPrevious();) {
            it.previous().OnMortarActivityPause(this);
        }
    }
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
    	super.onSaveInstanceState(outState);
    	GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onSaveInstanceState", Bundle.class, outState);
    }

    /**
     * Holds the URI from the latest onNewIntent until the next onResume delivers it.
     */
    private static Uri s_uri = null;
    /**
     * Holds the NativeGameLib sync object while calling into native code. An Error such as
     * UnsatisfiedLinkError, thrown when the native method is not registered, is logged and
     * swallowed; uri must be non-null.
     */
    public static void NotifyHandleOpenURL(Uri uri) {
    	synchronized (NativeGameLib.GetSyncObj()){
			try{
				MortarGameActivity.NotifyHandleOpenURLNative(uri.toString());
			}catch(Error e)
            {
                Log.i("taltatia.mortar","NotifyHandleOpenURLNative has not been registered natively");
            }
		}
	}
    
    /**
     * An intent without data resets s_uri to null, so the next onResume has no URI to send.
     */
    private static void HandleOpenURL(Intent intent){
    	s_uri = intent.getData();
    }

    @Override
    protected void onResume() {

        // Resume order: super, controllers, integration classes, ad mediation, the pending URI,
        // listeners, notifiers, the update check and finally sound.
        super.onResume();
        
        if (mMogaController != null)
    	{
    		mMogaController.onResume();
        }

        if (mAndroidGameControllerManager != null)
        {
        	mAndroidGameControllerManager.onResume();
        }
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onResume");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend", "onResume", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "onResume");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onResume");
	    GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.MortarAmazonIAP", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor", "onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdMobMediationBackend", "onResume");

        IronSource.onResume(this);
		
        if (s_uri != null) {
        	NotifyHandleOpenURL(s_uri);
        	// Cleared after delivery so one URI is sent once, even across later resumes.
        	s_uri = null;
        }
        
        for (MortarActivityEventListener listener: s_activityListeners){
            listener.OnMortarActivityResume(this);
        }

        for (ActivityNotifier notifier: s_activityNotifiers){
            notifier.setActivity(this);
        }

        // Only a developer-initiated immediate update that is already in progress is restarted;
        // with no success listener for failures, a failed query does nothing.
        final AppUpdateManager finalAppUpdateManager = AppUpdateManagerFactory.create(this);
        finalAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Resume an immediate update that is already in progress.
                Log.i("taltatia.Mortar", "check pending update on resume " + appUpdateInfo.updateAvailability() + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) + " " + appUpdateInfo.availableVersionCode() + " " + appUpdateInfo.toString());
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_INITIATED_IN_APP_UPDATE_IN_PROGRESS)
                {
                    // Start an update.
                    try {
                        finalAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MortarGameActivity.sActivity, REQUEST_CODE_UDPATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
           });

        SoundStateManager.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStart");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate","onStart");
        for (MortarActivityEventListener listener: s_activityListeners){
            listener.OnMortarActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        // Stop reaches listeners in reverse order after super.onStop, the mirror of onStart.
        super.onStop();
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "onStop");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStop");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate","onStop");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onStop");

        for (ListIterator<MortarActivityEventListener> it = s_activityListeners.listIterator(s_activityListeners.size()); it.hasPrevious();) {
            it.previous().OnMortarActivityStop(this);
        }
    }

    /**
     * Data takes precedence: an intent carrying a URI is sent to LaunchedFromUrl, and its extras
     * are then never passed to PushReceived. The fromOnCreate flag only reaches PushReceived, and
     * onNewIntent passes false.
     */
    public static void HandleReceivedIntent(Intent intent, boolean fromOnCreate) {
        // Pass on the launch URI if any.
        HandleOpenURL(intent);

        // Check for deep link parameters
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleDeepLinkService", "handleDeepLink",Intent.class, intent);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.MortarAmazonHeroWidget", "HandleIntent", Intent.class, intent);
        // Samsung Carnival - Other Levels code.
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "HandleIntent", Intent.class, intent);

        Log.d("com.taltatia.mortar", "Intent received: " + intent);
        Log.d("com.taltatia.mortar", "Intent received data: " + intent.getData());
        Log.d("com.taltatia.mortar", "Intent received extras: " + intent.getExtras());
                            
        if (intent.getData() != null) {
            Uri launchURI = intent.getData();
            if (launchURI == null) {
                Log.i("com.taltatia.mortar", "launchuri is null");
            } else {
                Log.i("com.taltatia.mortar", "launchURI is: " + launchURI.toString());
                NativeGameLib.LaunchedFromUrl(launchURI.toString());
            }
        }
        else if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
            	return;
            }
            // We are coming from either the downloader launch activity or the game activity.
            // "origin" == "MortarGameLauncherActivity" for the former.
            
            String origin = extras.getString("origin");
            // For example, extras with origin "MortarGameLauncherActivity" are replaced by their
            // nested bundle "source_extras". When that bundle is absent, extras becomes null and
            // nothing is reported.
            if (origin != null && origin.equals("MortarGameLauncherActivity")) {
            	extras = extras.getBundle("source_extras");
            }
            
            if (extras != null) {
            	Log.i("com.taltatia.mortar", "has fromNotification:");

                // A missing local_notification key means the push is treated as remote.
                boolean isLocalNotification = extras.getBoolean("local_notification", false);
                NativeGameLib.PushReceived(extras,isLocalNotification, fromOnCreate);

                Set<String> keys = extras.keySet();
                Iterator<String> it = keys.iterator();
                // Scans every key but acts only on google.message_id, so at most one rangers_push
                // click event with channel_type fcm is logged per intent.
                while(it.hasNext()){
                      String key = it.next();
                      Object value = extras.get(key);
                      if("google.message_id".equals(key)) {
                          JSONObject eventInfo = new JSONObject();
                          try {
                              eventInfo.put("message_id", value);
                              eventInfo.put("channel_type", "fcm");
                              eventInfo.put("event_type", "click");
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                          AppLog.onEventV3("rangers_push", eventInfo);
                      }
                }
            }            
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent in MyPostInit and restartApp still returns the
        // original launch intent.
        HandleReceivedIntent(intent, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	// Native code is told about focus before immersive mode is reapplied, because the
        	// system bars may have reappeared while focus was away.
        	NativeGameLib.onFocusRetrieved();
            SetImmersiveMode();
        }
        else {
            NativeGameLib.onFocusLost();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("com.taltatia.mortar", "onDestroy called");
        super.onDestroy();
        
        // When this activity hands off to the downloader, the process is left alive. Otherwise
        // teardown ends by killing the process, so any work after that point never runs.
        if (!m_isLaunchingOtherActivity) {
        	CleanupLicense();

            GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onDestroy");
            GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager","onDestroy");
            for (ListIterator<MortarActivityEventListener> it = s_activityListeners.listIterator(s_activityListeners.size()); it.hasPrevious();) {
                it.previous().OnMortarActivityDestory(this);
            }           

    	    android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Returns 0 when either argument is null or no resource of that name and type exists in this
     * package.
     */
    final int getLocalResourceIdentifier(String name, String type) {
        int result = 0;
        if ((type != null) && (name != null)) {
            result = this.getResources().getIdentifier(name, type, getPackageName());
        }

        return result;
    }

    /**
     * Both strings are resource names. If the message resolves, the int overload shows it, with no
     * title when the title is unknown. Otherwise the raw name is shown; for example, an unknown
     * message name "foo" produces "Unknown license validation error message: foo".
     */
    public final void failMarketCheck(String titleString, String messageString)
    {
        Log.e("taltatia.Mortar", "Market check failed, message: " + messageString);

        int titleIdentifier = getLocalResourceIdentifier(titleString, "string");
        int messageIdentifier = getLocalResourceIdentifier(messageString, "string");

        if(messageIdentifier != 0)
        {
            failMarketCheck(titleIdentifier, messageIdentifier);
        }
        else
        {
            String title = null;
            if(titleIdentifier != 0)
            {
                title = this.getResources().getString(titleIdentifier);
            }
            
            failMarketCheck_RawStrings(title, "Unknown license validation error message: " + messageString);
        }
    }

    /**
     * Stores the builder for onCreateDialog case 2 and then shows that dialog id. Managed dialogs
     * call onCreateDialog only the first time an id is shown, and later showDialog(2) calls reuse
     * that dialog.
     */
    public final void failMarketCheck(int titleID, int messageID)
    {
        Log.e("taltatia.Mortar", "Market check failed, titleID: " + titleID + ", messageID: " + messageID);

        failMarketCheckDialogBuilder = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(messageID)
            .setOnKeyListener(new AlertDialogKeyListener())
            .setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**
                     * @Analytics
                     */
                    Tracker.onClick(dialog, which);
                    
                    // Quitting posts finish to the UI thread, and onDestroy then kills the
                    // process.
                    MortarGameActivity.this.shutdownApp();
                }
            });

        if (titleID != 0) {
            failMarketCheckDialogBuilder.setTitle(titleID);
        }

        showDialog(2);
    }

    /**
     * The update button opens Marketplace with ACTION_VIEW; the play button only records the click
     * and closes the dialog. Back cancels the dialog because the key listener lets back through.
     */
    public final void UpdateDialog(final String Marketplace){
    	UpdateDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.new_version_title)
                .setMessage(R.string.new_version_body)

                .setOnKeyListener(new AlertDialogKeyListener())
                .setCancelable(true)
                .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**
                         * @Analytics
                         */
                        Tracker.onClick(dialog, which);
                                    
    	            	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Marketplace)); 
    	            	    MortarGameActivity.this.startActivity(marketIntent); 
                    }
                })
                  .setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          /**
                           * @Analytics
                           */
                          Tracker.onClick(dialog, which);
                    }
                });
        showDialog(3);
    }

    /**
     * Same dialog as the int overload, but built from literal strings; a null title leaves the
     * dialog without one.
     */
    public final void failMarketCheck_RawStrings(String titleString, String messageString)
    {
        failMarketCheckDialogBuilder = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(messageString)
            .setOnKeyListener(new AlertDialogKeyListener())
            .setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**
                     * @Analytics
                     */
                    Tracker.onClick(dialog, which);
                    
                    MortarGameActivity.this.shutdownApp();
                }
            });

        if (titleString != null) {
            failMarketCheckDialogBuilder.setTitle(titleString);
        }
        
        showDialog(2);

    }

    /**
     * Each builder is held only until onCreateDialog turns it into a dialog for id 2 or 3 and
     * drops it.
     */
    private AlertDialog.Builder failMarketCheckDialogBuilder = null;
    private AlertDialog.Builder UpdateDialogBuilder = null;

    /**
     * Ids 0 to 3 are fixed: 0 is the unlicensed notice, 1 asks to confirm quitting, 2 is the
     * market-check failure and 3 is the update prompt. Any other id is looked up in
     * MortarDialog.sDialogs.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.unlicensed_dialog_title)
                    .setMessage(R.string.unlicensed_dialog_body)
                    .setCancelable(false)
                    .setOnKeyListener(new AlertDialogKeyListener())
                    .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /**
                             * @Analytics
                             */
                            Tracker.onClick(dialog, which);
                            
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                            MortarGameActivity.this.startActivity(marketIntent);
                            MortarGameActivity.this.shutdownApp();
                        }
                    })
                    .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /**
                             * @Analytics
                             */
                            Tracker.onClick(dialog, which);
                            
                            MortarGameActivity.this.shutdownApp();
                        }
                    })
                .create();

        case 1:
            return new AlertDialog.Builder(this)
                .setTitle(R.string.quit_game_title)
                .setMessage(R.string.quit_game_body)
                .setOnKeyListener(new AlertDialogKeyListener())
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                     // Back reaches the dialog through AlertDialogKeyListener and cancels it,
                     // which is reported to native code as a declined quit.
                     @Override
                        public void onCancel(DialogInterface dialog) {
                        NativeGameLib.confirmQuitRequest(false);
                        }
                    })
                .setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /**
                                     * @Analytics
                                     */
                                    Tracker.onClick(dialog, which);
                                    
                            NativeGameLib.confirmQuitRequest(true);
                                }
                            })
                  .setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /**
                                     * @Analytics
                                     */
                                    Tracker.onClick(dialog, which);
                                    
                            NativeGameLib.confirmQuitRequest(false);
                        }
                        })
                .create();

        case 2:
            {
                AlertDialog dialog = failMarketCheckDialogBuilder.create();
                failMarketCheckDialogBuilder = null; // Once created, drop ref so it can be GC'd.
                return dialog;
            }
        case 3:
            {
                AlertDialog dialog = UpdateDialogBuilder.create();
                UpdateDialogBuilder = null;
                return dialog;
            }
        default:
            Log.i("taltatia.Mortar", "onCreate MortarDialog");
            return MortarDialog.sDialogs.get(id);
        }
    }

    /**
     * Returns false only when no installed activity can handle the view intent; Uri.parse does not
     * validate sUrl.
     */
    public boolean showWebHtml(String sUrl)
    {
        boolean result = true;
        Uri ref = Uri.parse(sUrl);
        Intent anyrefIntent = new Intent(Intent.ACTION_VIEW, ref);
        try
        {
            this.startActivity(anyrefIntent);
        }
        catch (ActivityNotFoundException e)
        {
            result = false;
        }
        return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty result array, which the system uses when the request is interrupted, counts
            // as denial in both branches.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("taltatia.Mortar", "Granted write external access for OBB!");
            }
            else {
                Log.e("taltatia.Mortar", "Denied write external for OBB!");
                finish();
            }
        }
        else if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NativeGameLib.StoragePermissionResult(true);
            }
            else {
                NativeGameLib.StoragePermissionResult(false);
            }
        }
    }
    
    /**
     * Bound through the library loaded in the static initializer; NotifyHandleOpenURL catches the
     * Error raised when it is not registered.
     */
    private static native void NotifyHandleOpenURLNative(String uri); 
    
	public static void QueueEventOnRenderThread(Runnable r) {
    }

    private class NativeTextInputListener implements TextInputListener
    {
        @Override
        public void onCommitText(String text, int newCursorPosition, int selBegin, int compBegin, int compEnd)
        {
            // Null commits are dropped; everything else goes straight to native code with the
            // cursor, selection and composing positions.
            if (text != null)
            {
                NativeGameLib.keyboardUpdateText(text, newCursorPosition, selBegin, compBegin, compEnd);
            }
        }
    }

    void CleanupLicense() {
    }

    void InitLicense()
    {
    }

    public void doLicenseCheck() {
    }
    
    public class ScreenReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Screen-off and user-present broadcasts are passed to SoundStateManager; screen-on
            // broadcasts match the filter but are ignored.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                SoundStateManager.onRecieveScreenOff();
            }
            else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
            {
                SoundStateManager.onRecieveUserPresent();
            }
        }
    }

    private static class AlertDialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false lets home, back, the gamepad face, start and select buttons and the
            // d-pad left, right and center keys reach the dialog's normal handling. Returning true
            // swallows every other key, both on press and on release.
            switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return false;
            default:
                return true;
            }
        }
    }
}
