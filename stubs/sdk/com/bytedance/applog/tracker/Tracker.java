// Stand-in for ByteDance AppLog's Tracker: keeps each reported click, touch and page load, for reading
// back.
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Tracker {
	private static final List<String> s_events = new CopyOnWriteArrayList<>();

	public static void onClick(View view) { s_events.add("click view " + view.getId()); }

	public static void onClick(DialogInterface dialog, int which) { s_events.add("click dialog " + which); }

	public static void dispatchTouchEvent(MotionEvent ev) {
		s_events.add("touch " + MotionEvent.actionToString(ev.getActionMasked()));
	}

	public static void onPageStarted(WebViewClient client, WebView view, String url, Bitmap favicon) {
		s_events.add("pageStarted " + url);
	}

	public static void onPageFinished(WebViewClient client, WebView view, String url) {
		s_events.add("pageFinished " + url);
	}

	/** Read-back: "click view <id>", "click dialog <which>", "touch <action>", "pageStarted <url>", "pageFinished <url>", in order. */
	public static List<String> getEvents() { return s_events; }

	public static void clearForTest() { s_events.clear(); }
}
