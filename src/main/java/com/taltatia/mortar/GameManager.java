/*
 * Drives engine start-up through a small state machine that the caller advances by calling
 * SystemInit2 again and again. The caller also buffers key events from the UI side and hands them
 * to native code, and runs game initialisation once. SystemInit2 returns false only while a
 * background thread is still gathering device properties, so the caller must poll it until it
 * returns true. The final state sets up directories and picks a sound backend before native
 * SystemInit runs. mKeyEvents is shared between RegisterKeyEvent, ProcessKeys and the end of
 * start-up, always under a lock on the list itself.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameManager {
	/**
	 * Stays true unless initFileSystem finds that OpenSL sound cannot be started, in which case
	 * the Java sound path is used instead.
	 */
	public static boolean UsingOpenSL = true;

	private MortarGameActivity mActivity = null;
	private Context mContext = null;

	/**
	 * Filled by RegisterKeyEvent, drained by ProcessKeys and emptied at the end of start-up; every
	 * access synchronizes on this list.
	 */
	private List<KeyEvent> mKeyEvents = new ArrayList<KeyEvent>();
   /**
    * Order matters: IncrementSystemInitState moves by ordinal, so the constants must be listed in
    * the order the steps run.
    */
   private enum InitializationState {
      Uninitialized,
      DoDevicePropertiesInit,
      FinializeInit,
		Initialized
   };

   private InitializationState mSystemInitializeState = InitializationState.Uninitialized;
   /**
    * These fixed sizes are what NativeGameLib.SystemInit receives; nothing in this class changes
    * them.
    */
   private int mWidth = 40;
   private int mHeight = 40;
   private boolean isFinished = false;
   private boolean isGameInitialized = false;
	/**
	 * Volatile because the background thread writes it and SystemInit2 reads it on the caller's
	 * thread.
	 */
	public static volatile boolean s_device_init = false;

   private boolean mIsResuming = false;

   public void RegisterKeyEvent(KeyEvent event)
   {
      synchronized (mKeyEvents) {
         mKeyEvents.add(event);
      }
   }
	public GameManager(Context context, MortarGameActivity activity) {
      mContext = context;
		mActivity = activity;
	}

   private void IncrementSystemInitState() {
      // Must only be called from a state before Initialized, since moving past the last constant
      // would index beyond values().
      mSystemInitializeState = InitializationState.values()[mSystemInitializeState.ordinal() + 1];
   }

	/**
	 * Gathers the save, cache and external directories, each with a trailing slash, and then picks
	 * the sound backend. The save dir falls back to dataDir + "/files/" when getFilesDir is null
	 * or cannot be created, while cache and external are passed as null when unavailable.
	 */
	private void initFileSystem(Context context) {
		ApplicationInfo app = context.getApplicationInfo();

		String fileDir = null;
		File saveFilesDir = context.getFilesDir();
		if (saveFilesDir != null && (saveFilesDir.exists() || saveFilesDir.mkdirs())) {
			fileDir = saveFilesDir.getAbsolutePath() + "/";
		} else {
			fileDir = app.dataDir + "/files/";
		}
		Log.i("taltatia.Mortar.info", "Save file dir:  "+fileDir);

		String cacheDir = null;
		File cacheFilesDir = context.getCacheDir();
		if (cacheFilesDir != null && (cacheFilesDir.exists() || cacheFilesDir.mkdirs())) {
			cacheDir = cacheFilesDir.getAbsolutePath() + "/";
			Log.i("taltatia.Mortar.info", "Cache file dir: "+cacheDir);
		} else {
			Log.i("taltatia.Mortar.info", "Cache file dir: <NONE>");
		}

		String externalDir = null;
		File externalFilesDir = Environment.getExternalStorageDirectory();
		if (externalFilesDir != null && (externalFilesDir.exists() || externalFilesDir.mkdirs())) {
			externalDir = externalFilesDir.getAbsolutePath() + "/";
			Log.i("taltatia.Mortar.info", "External storage dir: "+externalDir);
		} else {
			Log.i("taltatia.Mortar.info", "External storage dir: <NONE>");
		}

		// The first argument is the installed package path from ApplicationInfo.sourceDir.
		NativeGameLib.InitFileManager(app.sourceDir, fileDir, cacheDir, externalDir, false);

		
		// If OpenSL cannot be set up from the assets, the Java sound manager is started on both
		// the native and Java sides.
		if (!NativeGameLib.InitOpenSLSoundManager(context.getAssets())) {
			UsingOpenSL = false;

			NativeGameLib.InitJavaSoundManager();
			SoundManager.initSounds(context);
			
			Log.i("taltatia.Mortar.info", "Failed to load OpenSL, falling back to the bad/buggy sound engine");
		}
	}

	public void ProcessKeys() {
      if (NativeGameLib.gameRequestedQuit()) {
         // showDialog must run on the UI thread, so the quit dialog is posted there rather than
         // shown from this thread.
         mActivity.runOnUiThread(new Runnable() {
				@Override
					public void run() {
					mActivity.showDialog(1);
				}
			});
      }

      // The whole queue is forwarded and cleared under one lock, so RegisterKeyEvent cannot add to
      // the list while it is being iterated.
      synchronized (mKeyEvents) {
         for (KeyEvent event : mKeyEvents) {
            int keyCode = event.getKeyCode();
            boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
            boolean rep = (event.getFlags() & KeyEvent.FLAG_CANCELED) != 0;
            NativeGameLib.keyEvent(keyCode, down, rep, event.getDeviceId());
         }
         mKeyEvents.clear();
      }
   }

	/**
	 * Each state that completes calls this method again, so one call can run several steps. For
	 * example, the first call starts the thread and returns false from DoDevicePropertiesInit; a
	 * later call after the thread finishes runs FinializeInit and returns true.
	 */
	public boolean SystemInit2() {

      switch (mSystemInitializeState) {
      case Initialized:
			{
				Log.i("taltatia.Mortar.info", "chanka SystemInit2::Initialized");
				return true; // nothing to do at this point
			}
      case Uninitialized:
         {
				try {
					// Loading with initialize=true runs the class's static initialiser if it is
					// present; any failure, including a missing class, is ignored.
					Class.forName("com.taltatia.mortar.KeyStore", true, getClass().getClassLoader());
				} catch (Throwable t){}

				try {
					Class.forName("com.taltatia.mortar.Provider_MoPubBackend", true, getClass().getClassLoader());
				} catch (Throwable t){}

            Log.i("taltatia.Mortar.info", "chanka SystemInit2::Uninitialized");
				// Device properties are gathered on a new thread so that this call returns at
				// once; s_device_init is raised when the work is done.
				MortarGameActivity.InitGDPRShow();
				// device properties are initialised on a background thread
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.i("taltatia.Mortar.info", "DevicePropertiesInitTask start");
						NativeGameLib.InitDeviceProperties();
						Log.i("taltatia.Mortar.info", "DevicePropertiesInitTask end");
						s_device_init = true;
					}
				}).start();


			IncrementSystemInitState();
			return SystemInit2();
         }

      case DoDevicePropertiesInit:
			// we wait for DevicePropertiesInitTask() to complete in the new
			// thread
				if (!s_device_init) {
				return false; // not done yet, so we need to let our caller know
				// that we could not advance to the next state yet.
			}
  
         Log.i("taltatia.Mortar.info", "chanka SystemInit2::DoDevicePropertiesInit");
         IncrementSystemInitState();
         return SystemInit2(); // move to the next state since our previous state was successfully completed

      case FinializeInit:
         {
            Log.i("taltatia.Mortar.info", "chanka SystemInit2::FinializeInit");
				// Files and sound must be set up before NativeGameLib.SystemInit is called.
				initFileSystem(mContext);

				Log.i("taltatia.Mortar", "Current Language: " + Locale.getDefault().getLanguage());
				NativeGameLib.SystemInit(mWidth, mHeight, Locale.getDefault().getLanguage());
				mActivity.doLicenseCheck();
				MortarGameActivity.HandleReceivedIntent(mActivity.getIntent(), true);

				// Drops keys pressed during start-up so they are not replayed once the game
				// begins.
				synchronized (mKeyEvents) {
					mKeyEvents.clear();
				}

            IncrementSystemInitState();
            return SystemInit2();  // move to the next state since our previous state was successfully completed
         }
      }
      // Each case above returns, so this is reached only if the state matches none of them.
      throw new Error("Something really bad has happened and our system initialization state is completely busted");
   }

	public void GameInit() {
		// Guarded by isGameInitialized so that native GameInit and the controller notifications
		// run once.
		if(!isGameInitialized) {
			NativeGameLib.GameInit();
			isGameInitialized = true;

            if(mActivity.mMogaController != null)
                mActivity.mMogaController.onPostGameInit();

			if(mActivity.mAndroidGameControllerManager != null)
			{
				mActivity.mAndroidGameControllerManager.onPostGameInit();
			}
		}
	}

	public void onMySurfaceCreated() {
		// Sound is resumed only after start-up has finished; earlier surface creations leave it
		// untouched.
		if(mSystemInitializeState == InitializationState.Initialized)
		{		
			SoundStateManager.onResume(); // bring back the sound
		}
	}
}
