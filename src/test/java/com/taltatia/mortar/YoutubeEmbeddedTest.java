/*
 * Checks YoutubeEmbedded, the WebView player. LoadMovie loads an embed page for the video id, and
 * the page-finished callback reports to the engine only for the embed page's title. YouTube links
 * go to the app when one resolves them, or to the watch page otherwise. SetRenderPos,
 * RemoveFromView and Destroy attach, detach and release the WebView in the activity's view
 * container. The tests idle the main looper after each call before checking its effect.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import engine.EngineLog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(RobolectricTestRunner.class)
public class YoutubeEmbeddedTest {
	private MortarGameActivity a;
	private YoutubeEmbedded y;

	@Before
	public void setUp() {
		TestSupport.reset();
		a = TestSupport.create(TestSupport.launch(null, null)).get();
		shadowOf(a).clearNextStartedActivities();
		// Built after the activity, then idled so its WebView exists; the log is cleared so
		// entries from construction do not count.
		y = new YoutubeEmbedded();
		idle();
		EngineLog.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A WebView whose title is fixed, since onPageFinished decides by the title.
	 */
	private static WebView page(final String title) {
		return new WebView(MortarGameActivity.sActivity) {
			@Override
			public String getTitle() {
				return title;
			}
		};
	}

	@Test
	public void loadMovieThenPageFinishedReportsFinishedLoading() {
		y.LoadMovie("abc", "");
		idle();
		LoadDataWithBaseURL page = shadowOf(y.mWebView).getLastLoadDataWithBaseURL();
		assertEquals("https://www.youtube.com/", page.baseUrl);
		// The embed frame points at the id, and a vnd.youtube link for the same id is part of the
		// page.
		assertTrue(page.data.contains("src=\"https://www.youtube.com/embed/abc?"));
		assertTrue(page.data.contains("href=\"vnd.youtube:abc\""));
		y.onPageFinished(page("EmbeddedYoutubeVideo"), "https://www.youtube.com/");
		// A null title on about:blank reports nothing, so only the first call logs.
		y.onPageFinished(page(null), "about:blank");
		assertEquals(Arrays.asList("YoutubeEmbedded.FinishedLoading()"), EngineLog.entries());
	}

	@Test
	public void youtubeLinksOpenTheAppOrTheWatchPage() throws Exception {
		// With no app for vnd.youtube, the link is still handled (true) and opens the http watch
		// URL with autoplay.
		assertTrue(y.shouldOverrideUrlLoading(y.mWebView, "vnd.youtube:abc"));
		assertEquals("http://www.youtube.com/watch?v=abc&autoplay=1&showinfo=0", shadowOf(a).getNextStartedActivity().getDataString());
		ComponentName app = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("vnd.youtube");
		// Registering an activity with a VIEW/DEFAULT/vnd.youtube filter lets the link resolve, so
		// it is then passed on unchanged.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
		assertTrue(y.shouldOverrideUrlLoading(y.mWebView, "vnd.youtube:abc"));
		assertEquals("vnd.youtube:abc", shadowOf(a).getNextStartedActivity().getDataString());
		// Embed URLs answer false so the WebView loads them itself.
		assertFalse(y.shouldOverrideUrlLoading(y.mWebView, "https://www.youtube.com/embed/abc"));
	}

	@Test
	public void renderPosAddsThenResizesRemoveAndDestroyDetach() {
		WebView w = y.mWebView;
		// Counted first because the container already holds other views.
		int children = a.mViewContainer.getChildCount();
		y.SetRenderPos(10, 20, 320, 180);
		idle();
		assertEquals(children + 1, a.mViewContainer.getChildCount());
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) w.getLayoutParams();
		// Arguments (10, 20, 320, 180) become left margin, top margin, width and height.
		assertEquals(Arrays.asList(320, 180, 10, 20), Arrays.asList(p.width, p.height, p.leftMargin, p.topMargin));
		y.RemoveFromView();
		idle();
		assertNull(w.getParent());
		// A removed view is attached again by the next SetRenderPos.
		y.SetRenderPos(10, 20, 320, 180);
		idle();
		assertSame(a.mViewContainer, w.getParent());
		y.Destroy();
		idle();
		assertNull(w.getParent());
		// Destroy also drops the reference and calls WebView.destroy.
		assertNull(y.mWebView);
		assertTrue(shadowOf(w).wasDestroyCalled());
	}
}
