// Stand-in for the Facebook SDK's AppLinkData: the deferred app link is none unless a test's call sets
// one; a fetch answers later on the main looper and uses the link up.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private static Uri s_deferredTargetUri;

	private final Uri targetUri;

	private AppLinkData(Uri targetUri) { this.targetUri = targetUri; }

	public Uri getTargetUri() { return targetUri; }

	public static synchronized void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
		final AppLinkData data = s_deferredTargetUri == null ? null : new AppLinkData(s_deferredTargetUri);
		s_deferredTargetUri = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				completionHandler.onDeferredAppLinkDataFetched(data);
			}
		});
	}

	/** Test hook: the install's deferred app link (null for none), answered by the next fetch. */
	public static synchronized void setDeferredForTest(Uri targetUri) { s_deferredTargetUri = targetUri; }
}
