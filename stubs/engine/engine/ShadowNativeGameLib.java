// Stand-in for the native engine (libmortargame): NativeGameLib's native methods. Each call is logged
// in EngineLog; answers: no OpenSL (false), GLES 2, and a quit request once after BACK went down.
package engine;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.taltatia.mortar.NativeGameLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGameLib.class)
public class ShadowNativeGameLib {
	/**
	 * Set by a BACK key-down in keyEvent and cleared by the next gameRequestedQuit poll or by
	 * reset, so two BACK presses before one poll still give a single true.
	 */
	private static volatile boolean s_quitRequested = false;

	/**
	 * EngineLog.clear calls this, so each run starts with no quit request pending.
	 */
	static void reset() {
		s_quitRequested = false;
	}

	private static void log(String method, Object... args) {
		EngineLog.add("NativeGameLib", method, args);
	}

	@Implementation
	protected static void InitDeviceProperties() {
		log("InitDeviceProperties");
	}

	@Implementation
	protected static void InitFileManager(String apkPath, String filesDir, String cacheDir, String externalDir, boolean option) {
		log("InitFileManager", apkPath, filesDir, cacheDir, externalDir, option);
	}

	@Implementation
	protected static boolean InitOpenSLSoundManager(AssetManager assets) {
		log("InitOpenSLSoundManager", assets);
		// A fixed false in this stub, whatever sound support the device has.
		return false;
	}

	@Implementation
	protected static void InitJavaSoundManager() {
		log("InitJavaSoundManager");
	}

	@Implementation
	protected static void SystemInit(int width, int height, String language) {
		log("SystemInit", width, height, language);
	}

	@Implementation
	protected static void GameInit() {
		log("GameInit");
	}

	@Implementation
	protected static int GLESVersion() {
		log("GLESVersion");
		// A fixed 2 in this stub, whatever GLES version the device offers.
		return 2;
	}

	@Implementation
	protected static void SetStartupTexture(int[] pixels, int width, int height, boolean hasAlpha) {
		log("SetStartupTexture", pixels, width, height, hasAlpha);
	}

	@Implementation
	protected static void LaunchedFromUrl(String url) {
		log("LaunchedFromUrl", url);
	}

	@Implementation
	protected static void LaunchedFromUrl2(String url) {
		log("LaunchedFromUrl2", url);
	}

	@Implementation
	protected static void PushReceived(Bundle extras, boolean isLocalNotification, boolean fromOnCreate) {
		log("PushReceived", extras, isLocalNotification, fromOnCreate);
	}

	/** Polled every frame: only a request (true, once per BACK press) is logged. */
	@Implementation
	protected static boolean gameRequestedQuit() {
		if (!s_quitRequested) {
			return false;
		}
		s_quitRequested = false;
		log("gameRequestedQuit");
		return true;
	}

	@Implementation
	protected static void confirmQuitRequest(boolean quit) {
		log("confirmQuitRequest", quit);
	}

	@Implementation
	protected static void MyLock() {
		log("MyLock");
	}

	@Implementation
	protected static void MyUnlock() {
		log("MyUnlock");
	}

	@Implementation
	protected static void BeginCallNativeCode() {
		log("BeginCallNativeCode");
	}

	@Implementation
	protected static void EndCallNativeCode() {
		log("EndCallNativeCode");
	}

	@Implementation
	protected static void keyEvent(int keyCode, boolean down, boolean canceled, int deviceId) {
		log("keyEvent", keyCode, down, canceled, deviceId);
		if (keyCode == KeyEvent.KEYCODE_BACK && down) {
			s_quitRequested = true;
		}
	}

	@Implementation
	protected static void keyboardUpdateText(String text, int newCursorPosition, int selBegin, int compBegin, int compEnd) {
		log("keyboardUpdateText", text, newCursorPosition, selBegin, compBegin, compEnd);
	}

	@Implementation
	protected static void onGameControllerAttach(int deviceId, String name) {
		log("onGameControllerAttach", deviceId, name);
	}

	@Implementation
	protected static void onGameControllerDetach(int deviceId) {
		log("onGameControllerDetach", deviceId);
	}

	@Implementation
	protected static void onGameControllerMotion(int deviceId, float leftX, float leftY, float rightX, float rightY, float hatX, float hatY, float leftTrigger, float rightTrigger) {
		log("onGameControllerMotion", deviceId, leftX, leftY, rightX, rightY, hatX, hatY, leftTrigger, rightTrigger);
	}

	@Implementation
	protected static void onFocusRetrieved() {
		log("onFocusRetrieved");
	}

	@Implementation
	protected static void onFocusLost() {
		log("onFocusLost");
	}

	@Implementation
	protected static void onViewInsetsUpdated(int left, int right, int top, int bottom) {
		log("onViewInsetsUpdated", left, right, top, bottom);
	}

	@Implementation
	protected static void pauseAudioSL() {
		log("pauseAudioSL");
	}

	@Implementation
	protected static void resumeAudioSL() {
		log("resumeAudioSL");
	}

	@Implementation
	protected static void StoragePermissionResult(boolean granted) {
		log("StoragePermissionResult", granted);
	}
}
