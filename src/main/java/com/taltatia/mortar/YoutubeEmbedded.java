/*
 * Shows a YouTube video in a WebView placed over the game's view container, and tells native code
 * once the embed page has loaded. Each public call only posts work to Advertising.handler, so the
 * calls run in the order they were made. The constructor's posted Init creates the WebView before
 * any of the later calls run. LoadMovie builds a page whose title is the marker onPageFinished
 * checks before calling FinishedLoading. That page is covered by a link that
 * shouldOverrideUrlLoading catches, which passes playback to an outside app or the browser.
 */
package com.taltatia.mortar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bytedance.applog.tracker.Tracker;

class YoutubeEmbedded extends WebViewClient
{
	long mNativePtr;
    WebView mWebView;
    /**
     * True while mWebView is a child of the view container; SetRenderPos and
     * ImmediateRemoveFromView read it to decide whether to add, update or remove the view.
     */
    boolean mIsAdded = false;
    
    /**
     * Implemented in native code; called only from onPageFinished, when the page title matches
     * LoadMovie's marker.
     */
    private native void FinishedLoading();
    
    public YoutubeEmbedded()
    {
    	//Create the youtube video player.
    	//The view is created at runtime rather than loaded from a layout.
    	
    	Advertising.handler.post(new Runnable()
		{
    		public void run()
    		{
    			try{
    				// An exception here is logged rather than rethrown, which leaves mWebView null
    				// for every call posted after it.
    				Init();
    			}
    			catch(Exception e)
    			{
    				Log.e("examplesoft.Mortar", "Exception encountered while running 'Init()'");
    				e.printStackTrace();
    			}
    		}
		});
    }
    
    private void Init()
    {
		final WebView webview = new WebView(MortarGameActivity.sActivity);
		webview.setWebViewClient(this);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is needed by the YouTube iframe; LOAD_NO_CACHE makes each load fetch fresh
		// content.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		
		mWebView = webview;
    }
    
    public void Destroy()
    {
    	Advertising.handler.post(new Runnable()
		{
    		public void run()
    		{
    			// The view leaves the container before it is destroyed. The field is cleared
    			// first, so calls posted after this one find null instead of the destroyed view.
    			ImmediateRemoveFromView();
        		WebView webview = mWebView;
        		mWebView = null;
        		webview.destroy();
    		}
		});
    }
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		Tracker.onPageFinished(this, view, url);
		super.onPageFinished(view, url);
		
		Log.e("examplesoft.Mortar", "Finished loading(\"" + url + "\")");
		
		if(view.getTitle() != null)
			Log.e("examplesoft.Mortar", "Title: " + view.getTitle());
		else
			Log.e("examplesoft.Mortar", "No Title!");
		
		
		// Only LoadMovie's page carries this title and ClearContents' blank page does not, so
		// clearing the player never signals native code.
		if("EmbeddedYoutubeVideo".equals(view.getTitle()))
		{
			FinishedLoading();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Log.e("examplesoft.Mortar", "shouldOverrideUrlLoading(\"" + url + "\"");
		
		if(url.startsWith("vnd.youtube:"))
		{
			//The page contains a hyperlink that, upon clicking, redirects to the Youtube url. This url is caught here and
			//a Youtube activity intent is generated, falling back to the web url if no app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if(MortarGameActivity.sActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0)
	        {
        		Log.e("examplesoft.Mortar", "YOUTUBE : ResolveInfo list empty.");

        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("vnd.youtube:", "http://www.youtube.com/watch?v=") + "&autoplay=1&showinfo=0"));
        		MortarGameActivity.sActivity.startActivity(intent);
	        }
	        else{
        		Log.e("examplesoft.Mortar", "YOUTUBE : Activity started.");
	        	MortarGameActivity.sActivity.startActivity(intent);
	        }
			
			// Returning true stops the WebView itself from navigating to the link.
			return true;
		}
		
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{		
		Tracker.onPageStarted(this, view, url, favicon);
		super.onPageStarted(view, url, favicon);
	}
	
	public void SetRenderPos(final int x, final int y, final int width, final int height)
	{
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				FrameLayout vc = MortarGameActivity.sActivity.mViewContainer;
				if(!mIsAdded)
				{
					// Set before the recursive call so that the second pass takes the update
					// branch.
					mIsAdded = true;
					//Add with a slightly larger size first, then post again to apply the real layout.
			        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 10, height + 10);
			        params.leftMargin = x;
			        params.topMargin = y;
			        params.rightMargin = 0;
			        params.bottomMargin = 0;
			        params.gravity = Gravity.LEFT | Gravity.TOP;
					vc.addView(mWebView, params);
					
					// Re-posts the same values as a separate handler task, so the view is laid out
					// at the enlarged size first and then resized. With x=20, y=40, width=320 and
					// height=180, it is added at 330x190 and then updated to 320x180 at the same
					// margins.
					SetRenderPos(x, y, width, height);
				}
				else
				{
			        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			        params.leftMargin = x;
			        params.topMargin = y;
			        params.rightMargin = 0;
			        params.bottomMargin = 0;
			        params.gravity = Gravity.LEFT | Gravity.TOP;
					vc.updateViewLayout(mWebView, params);
				}
			}
		});
	}
	
	private void ImmediateRemoveFromView()
	{
		if(mIsAdded)
		{
			mIsAdded = false;
			MortarGameActivity.sActivity.mViewContainer.removeView(mWebView);
		}
	}
	
	public void RemoveFromView()
	{
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				ImmediateRemoveFromView();
			}
		});
	}
	
	public void ClearContents()
	{
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				// Loads an empty black page, which blanks the player without taking it out of the
				// container.
				mWebView.loadData("<html><body style=\"margin:0px; background-color: black;\"></body></html>", "text/html", null);
			}
		});
	}
	
	public void LoadMovie(final String videoID, final String previewImgUrl)
	{
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				// videoID goes as given into both the embed URL and the link href. The absolutely
				// positioned anchor spans the whole page, so a tap follows the vnd.youtube link
				// and does not reach the iframe.
				String command = "<html>\n"
						+ "\t<head>\n"
						+ "\t<title>EmbeddedYoutubeVideo</title>\n"
						+ "\t</head>\n"
						+ "\t<body style=\"overflow: hidden; margin: 0px; padding: 0px; background-color: black; color: white\">\n"
						+ "\t<iframe style=\"margin: 0px; padding: 0px;\" width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + videoID + "?controls=0&playsinline=0&showinfo=0\" frameborder=\"0\" allowfullscreen>\n"
						+ "\t\t<div style=\"margin: 0px; padding: 0px; font-size: 200%; width: 100%; height: 100%; display: flex; text-align: center; align-items: center; justify-content: center;\">\n"
						+ "\t\t\tPreview image not available<br/>" + " Please tap to play"
						+ "\t\t</div>\n"
						+ "\t</iframe>\n"
						+ "\t<a href=\"vnd.youtube:" + videoID + "\" style=\"\n"
						+ "\t\tmargin: 0px; padding: 0px;\n"
						+ "\t\tposition: absolute;\n"
						+ "\t\ttop: 0;\n"
						+ "\t\twidth: 100%;\n"
						+ "\t\theight: 100%;\n"
						+ "\t\tleft: 0;\n"
						+ "\t\t\">\n"
						+ "\t</a>\n"
						+ "\t</body>\n"
						+ "</html>";

				Log.e("examplesoft.Mortar", "YouTube web page:\n" + command);
				// The youtube.com base URL gives the inline page that origin for the embed's
				// requests.
				mWebView.loadDataWithBaseURL("https://www.youtube.com/", command, "text/html", null, null);
			}
		});
	}
	
}
