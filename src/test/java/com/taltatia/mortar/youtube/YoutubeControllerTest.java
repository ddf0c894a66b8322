/*
 * Checks that YoutubeController.Factory picks by whether the YouTube package is installed. With
 * it, YoutubeControllerAPI starts the app's player with the key given to Initialize; without it,
 * YoutubeControllerFallback opens the watch page. Errors go to the engine through
 * ReportNativeError under the handle the controller was made with.
 */
package com.taltatia.mortar.youtube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.TestSupport;

import engine.EngineLog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeControllerTest {
	private MortarGameActivity a;

	@Before
	public void setUp() {
		TestSupport.reset();
		a = TestSupport.create(TestSupport.launch(null, null)).get();
		shadowOf(a).clearNextStartedActivities();
	}

	@Test
	public void withTheYouTubeAppTheApiControllerStartsItsPlayer() {
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(a.getPackageManager()).installPackage(youtube);
		// 9L is the handle that later appears in the engine's log entry.
		YoutubeController c = YoutubeController.Factory.CreateYoutubeController(9L);
		assertTrue(c instanceof YoutubeControllerAPI);
		// Called before PlayVideo so the key is already set when the intent is built.
		c.Initialize("dev-key");
		c.PlayVideo("abc");
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.android.youtube", play.getPackage());
		assertEquals("abc", play.getStringExtra("video_id"));
		assertEquals("dev-key", play.getStringExtra("developer_key"));
		// The defaults are the opposite of the expected values, so a missing extra fails the
		// check.
		assertTrue(play.getBooleanExtra("autoplay", false));
		assertFalse(play.getBooleanExtra("lightbox_mode", true));
	}

	@Test
	public void withoutTheAppTheWatchPageOpensAndErrorsReachTheEngine() {
		YoutubeController c = YoutubeController.Factory.CreateYoutubeController(9L);
		assertTrue(c instanceof YoutubeControllerFallback);
		c.PlayVideo("abc");
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("https://www.youtube.com/watch?autoplay=1&playsinline=0&v=abc"), web.getData());
		// Drops entries from start-up and from creating the controller.
		EngineLog.clear();
		YoutubeController.Factory.ReportNativeError(9L, YoutubeController.PlayerError.PE_FailedToLoadVideo);
		// PE_FailedToLoadVideo arrives as 1, after the handle 9.
		assertEquals(Arrays.asList("YoutubeController.Factory.native_ReportNativeError(9, 1)"), EngineLog.entries());
	}
}
