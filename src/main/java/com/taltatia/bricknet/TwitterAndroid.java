/*
 * Opens a Twitter tweet-intent page in a full-screen WebDialog on the UI thread and reports the
 * outcome to native code as a status code.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.taltatia.mortar.NativeGameLib;

import java.net.URLEncoder;

public class TwitterAndroid {

	private static int SOCIALPOSTSTATUS_CANCELLED = 1;
	private static int SOCIALPOSTSTATUS_SUCCESS = 2;
	private static int SOCIALPOSTSTATUS_UNKNOWN = 0;

	private static Activity s_activity;

	public static void setActivity(final Activity activity) {
		s_activity = activity;
	}

	public static void FeedPost(
		final String message,
		final String link,
		final String picture,
		final String name,
		final String caption,
		final String description){
		// Dialog work is posted to the UI thread, so FeedPost works from any thread once
		// setActivity has been called.
		s_activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				FeedPostShow(message, link, picture, name, caption, description);
			}
		});
	}
	
	private static void FeedPostShow(
		String message,
		String link,
		String picture,
		String name,
		String caption,
		String description){

		// Only message and link reach the URL, each URL-encoded; for example, the message "hi all"
		// gives text=hi+all. The picture, name, caption and description are not used.
		String tweetURL = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(message);
		if(link != null)
			tweetURL += "&url=" + URLEncoder.encode(link); 
		String redirectURL = "https://twitter.com/intent/tweet/complete";

		WebDialog dialog = new WebDialog(s_activity, tweetURL);

		dialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, Exception error){
				Log.i("taltatia.mortar", "Twitter post to feed onComplete");
				if(error != null){
					Log.e("taltatia.mortar", error.toString());
				}

				synchronized (NativeGameLib.GetSyncObj()) {

					// Any error is reported as cancelled; otherwise the post is reported as a
					// success.
					FeedPostResultNative(error == null ? SOCIALPOSTSTATUS_SUCCESS : SOCIALPOSTSTATUS_CANCELLED);
				}
			}
		});
		dialog.setRedirectUrl(redirectURL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		dialog.show();
	}

	private static native void FeedPostResultNative(final int statusCode);
}
