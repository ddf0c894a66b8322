/*
 * Checks the game activity's storage-permission handling. It covers the static check and request,
 * results for request code 14 passed to the engine as StoragePermissionResult, the popup decision,
 * and request code 13, which finishes the activity when denied. setUp resets the statics so each
 * test starts from the same state.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import engine.EngineLog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
	/**
	 * One array serves for the request, the grant and the results.
	 */
	private static final String[] WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private MortarGameActivity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		activity = TestSupport.create(TestSupport.launch(null, null)).get();
	}

	@Test
	public void requestResultsReachEngine() {
		assertFalse(MortarGameActivity.CheckStoragePermission());
		MortarGameActivity.RequestStoragePermission();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// 14 is the code RequestStoragePermission uses, and only results with it reach the engine.
		assertEquals(14, request.requestCode);
		assertArrayEquals(WRITE, request.requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(WRITE);
		assertTrue(MortarGameActivity.CheckStoragePermission());
		// Each result forwards its own grant flag, whatever the current grant state, so granted
		// then denied logs true then false in order.
		activity.onRequestPermissionsResult(14, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });
		activity.onRequestPermissionsResult(14, WRITE, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(Arrays.asList("NativeGameLib.StoragePermissionResult(true)", "NativeGameLib.StoragePermissionResult(false)"),
				EngineLog.startingWith("NativeGameLib.StoragePermissionResult"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void popupShownOnceOnFirstLaunchOrWhileRationaleIsWanted() {
		// The first check answers true and the next false; once the system wants a rationale, it
		// answers true again.
		assertTrue(MortarGameActivity.CheckShowPopupStoragePermission());
		assertFalse(MortarGameActivity.CheckShowPopupStoragePermission());
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
		assertTrue(MortarGameActivity.CheckShowPopupStoragePermission());
	}

	@Test
	public void expansionPermissionDeniedFinishesGrantedStays() {
		// Code 13 keeps the activity when granted and finishes it when denied; neither result
		// reaches the engine.
		activity.onRequestPermissionsResult(13, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertFalse(activity.isFinishing());
		activity.onRequestPermissionsResult(13, WRITE, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(activity.isFinishing());
		assertTrue(EngineLog.startingWith("NativeGameLib.StoragePermissionResult").isEmpty());
	}
}
