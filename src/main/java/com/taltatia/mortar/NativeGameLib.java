package com.taltatia.mortar;

import android.content.res.AssetManager;
import android.os.Bundle;

/**
 * The Java face of the native engine (libmortargame). Calls into the engine that can run at the
 * same time as the game loop hold the object returned by GetSyncObj.
 */
public class NativeGameLib {
	private static final Object s_syncObj = new Object();

	public static Object GetSyncObj() {
		return s_syncObj;
	}

	// Start-up
	public static native void InitDeviceProperties();
	public static native void InitFileManager(String apkPath, String filesDir, String cacheDir, String externalDir, boolean option);
	public static native boolean InitOpenSLSoundManager(AssetManager assets);
	public static native void InitJavaSoundManager();
	public static native void SystemInit(int width, int height, String language);
	public static native void GameInit();
	public static native int GLESVersion();
	public static native void SetStartupTexture(int[] pixels, int width, int height, boolean hasAlpha);

	// Launch and push
	public static native void LaunchedFromUrl(String url);
	public static native void LaunchedFromUrl2(String url);
	public static native void PushReceived(Bundle extras, boolean isLocalNotification, boolean fromOnCreate);

	// Game loop and locking
	public static native boolean gameRequestedQuit();
	public static native void confirmQuitRequest(boolean quit);
	public static native void MyLock();
	public static native void MyUnlock();
	public static native void BeginCallNativeCode();
	public static native void EndCallNativeCode();

	// Input
	public static native void keyEvent(int keyCode, boolean down, boolean canceled, int deviceId);
	public static native void keyboardUpdateText(String text, int newCursorPosition, int selBegin, int compBegin, int compEnd);
	public static native void onGameControllerAttach(int deviceId, String name);
	public static native void onGameControllerDetach(int deviceId);
	public static native void onGameControllerMotion(int deviceId, float leftX, float leftY, float rightX, float rightY, float hatX, float hatY, float leftTrigger, float rightTrigger);

	// Activity state
	public static native void onFocusRetrieved();
	public static native void onFocusLost();
	public static native void onViewInsetsUpdated(int left, int right, int top, int bottom);
	public static native void pauseAudioSL();
	public static native void resumeAudioSL();
	public static native void StoragePermissionResult(boolean granted);
}
