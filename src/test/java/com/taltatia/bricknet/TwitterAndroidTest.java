package com.taltatia.bricknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltatia.mortar.TestSupport;

import engine.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TwitterAndroidTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.create(TestSupport.launch(null, null));
	}

	private static WebView post(String message, String link) {
		TwitterAndroid.FeedPost(message, link, "pic", "name", "caption", "description");
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void tweetDialogReportsRedirectCancelAndError() {
		WebView web = post("Won 3 stars & more", "https://example.com/g?a=1");
		assertEquals("https://twitter.com/intent/tweet?text=Won+3+stars+%26+more&url=https%3A%2F%2Fexample.com%2Fg%3Fa%3D1", shadowOf(web).getLastLoadedUrl());
		assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://twitter.com/intent/tweet/complete?latest_status_id=9"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		web = post("hi", null);
		assertEquals("https://twitter.com/intent/tweet?text=hi", shadowOf(web).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(post("hi", null)).getWebViewClient().onReceivedError(web, -2, "offline", "https://twitter.com/");
		assertEquals("[TwitterAndroid.FeedPostResultNative(2), TwitterAndroid.FeedPostResultNative(1), TwitterAndroid.FeedPostResultNative(1)]",
				EngineLog.startingWith("TwitterAndroid.").toString());
	}
}
