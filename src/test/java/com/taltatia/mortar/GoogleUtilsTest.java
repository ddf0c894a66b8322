/*
 * Checks the static GoogleUtils helpers against a launched MortarGameActivity under Robolectric:
 * sharing text and images, the clipboard, free memory, dp conversion, the HBID, rating and the
 * logcat dump. Each test drives one helper and then inspects either the intents the activity
 * started for a result or the engine callbacks recorded in EngineLog as text such as
 * "GoogleUtils.OnShareFinished(1)". Share outcomes come back through the activity's result
 * delivery, so the tests feed results in with shadowOf(a).receiveResult before checking the
 * OnShareFinished entry.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.google.android.play.core.review.ReviewManager;

import engine.EngineLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleUtilsTest {
	private MortarGameActivity a;

	@Before
	public void setUp() {
		// Reset runs before the launch, so the activity is created against the reset state; the
		// intents and log entries that the launch itself produced are then discarded, so each test
		// sees only what its own calls add.
		TestSupport.reset();
		a = TestSupport.create(TestSupport.launch(null, null)).get();
		shadowOf(a).clearNextStartedActivities();
		EngineLog.clear();
	}

	/**
	 * Pops the oldest intent started for a result, or returns null when none is left, which the
	 * no-activity test relies on.
	 */
	private IntentForResult next() {
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void shareImageOffersTheCachedFileAndCleansUpOnResult() throws Exception {
		// The image has to sit in the cache's engine/share_images folder, which the expected
		// content URI maps to the share_images path under the package's AndroidShareFileProvider
		// authority.
		File dir = new File(a.getCacheDir(), "engine/share_images");
		// A subfolder is made so the final check can show that cleanup deletes the shared file but
		// leaves folders in place.
		new File(dir, "sub").mkdirs();
		File img = new File(dir, "shot.png");
		assertTrue(img.createNewFile());
		GoogleUtils.ShareImage("shot.png", "look", "subj", "");
		IntentForResult r = next();
		assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
		assertEquals(GoogleUtils.SHARE_IMAGE_RESULT, r.requestCode);
		Intent send = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.parse("content://" + a.getPackageName() + ".AndroidShareFileProvider/share_images/shot.png"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Even a cancelled chooser counts as finished: the callback reports 1 and the cached image
		// is removed.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("GoogleUtils.OnShareFinished(1)"), EngineLog.startingWith("GoogleUtils."));
		assertFalse(img.exists());
		assertTrue(new File(dir, "sub").isDirectory());
	}

	@Test
	public void shareTextGoesToTheAppWhoseActivityMatchesTheTitle() throws Exception {
		// Registers a single activity that accepts text/plain ACTION_SEND, so GetActivities lists
		// exactly its class name followed by a semicolon.
		ComponentName chat = new ComponentName("org.chat", "org.chat.ShareActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(chat);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(chat, filter);
		assertEquals("org.chat.ShareActivity;", GoogleUtils.GetActivities());

		// "ShareAct" is the start of the simple name ShareActivity, and the send goes straight to
		// package org.chat under SHARE_TEXT_RESULT with no chooser in between.
		GoogleUtils.ShareText("hi", "s", "ShareAct");
		IntentForResult r = next();
		assertEquals(Intent.ACTION_SEND, r.intent.getAction());
		assertEquals("org.chat", r.intent.getPackage());
		assertEquals("hi", r.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(GoogleUtils.SHARE_TEXT_RESULT, r.requestCode);

		// "Mail" matches no registered activity, so the helper opens a chooser instead.
		GoogleUtils.ShareText("hi", "s", "Mail");
		assertEquals(Intent.ACTION_CHOOSER, next().intent.getAction());
		// Two results arrive, one with the literal request code 1 and one for the direct share,
		// yet exactly one OnShareFinished(1) entry is logged.
		a.onActivityResult(1, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("GoogleUtils.OnShareFinished(1)"), EngineLog.startingWith("GoogleUtils."));
	}

	@Test
	public void sharingWithoutAnActivityReportsFailure() {
		// With the activity cleared, both share helpers report 0 to the engine and start nothing.
		GoogleUtils.setActivity(null);
		GoogleUtils.ShareText("t", "s", "");
		GoogleUtils.ShareImage("x.png", "t", "s", "");
		assertEquals(Arrays.asList("GoogleUtils.OnShareFinished(0)", "GoogleUtils.OnShareFinished(0)"),
				EngineLog.startingWith("GoogleUtils."));
		assertNull(next());
	}

	@Test
	public void deviceHelpers() {
		GoogleUtils.CopyToClipboard("code 42");
		ClipboardManager clip = a.getSystemService(ClipboardManager.class);
		assertEquals("code 42", clip.getPrimaryClip().getItemAt(0).getText().toString());

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 123456789L;
		// GetMemoryAvailable passes the availMem value through unchanged.
		shadowOf(a.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		assertEquals(123456789L, GoogleUtils.GetMemoryAvailable());

		// xxhdpi is density 3.0, so 24 dp becomes 24 × 3 = 72 pixels.
		RuntimeEnvironment.setQualifiers("xxhdpi");
		assertEquals(72, GoogleUtils.convertDpToPixel(24));

		// Two calls must log the same ID, so the value stays stable within a run; the length check
		// shows the parentheses are not empty.
		GoogleUtils.getHBID();
		GoogleUtils.getHBID();
		GoogleUtils.ShowRate();
		// The main looper is drained before the log is read so that any work these calls posted
		// there has run.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> ids = EngineLog.startingWith("GoogleUtils.getHBID_Finished(");
		assertEquals(2, ids.size());
		assertEquals(ids.get(0), ids.get(1));
		assertTrue(ids.get(0).length() > "GoogleUtils.getHBID_Finished()".length());
		// ShowRate leads to exactly one launched review flow.
		assertEquals(1, ReviewManager.launchedFlowsForTest());
	}

	@Test
	public void dumpLogcatWritesTheZipAndReports() throws Exception {
		File zip = new File(a.getCacheDir(), "engine/logcat.zip");
		zip.getParentFile().mkdirs();
		GoogleUtils.DumpLogcat();
		try (ZipFile z = new ZipFile(zip)) {
			assertNotNull(z.getEntry("mytext.txt"));
		}
		assertEquals(Arrays.asList("GoogleUtils.DumpLogcat_Finished()"), EngineLog.startingWith("GoogleUtils."));
	}
}
