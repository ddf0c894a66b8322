package com.taltatia.bricknet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog that shows a web page. It completes once: reaching the redirect URL gives its query
 * parameters and no error; cancelling the dialog or a failed page load gives an error.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, Exception error);
	}

	private String mUrl;
	private String mRedirectUrl = null;
	private OnCompleteListener mListener = null;
	private boolean mCompleted = false;

	public WebDialog(Context context, String url) {
		super(context);
		mUrl = url;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new Exception("WebDialog cancelled"));
			}
		});
	}

	public void setRedirectUrl(String url) {
		mRedirectUrl = url;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DialogWebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(mUrl);
	}

	private void complete(Bundle values, Exception error) {
		if (mCompleted) {
			return;
		}
		mCompleted = true;
		if (mListener != null) {
			mListener.onComplete(values, error);
		}
	}

	private boolean isRedirect(String url) {
		return mRedirectUrl != null && url != null && url.startsWith(mRedirectUrl);
	}

	private void completeWithRedirect(String url) {
		Uri uri = Uri.parse(url);
		Bundle values = new Bundle();
		for (String name : uri.getQueryParameterNames()) {
			values.putString(name, uri.getQueryParameter(name));
		}
		complete(values, null);
		dismiss();
	}

	private class DialogWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isRedirect(url)) {
				completeWithRedirect(url);
				return true;
			}
			return false;
		}

		// A form post that ends at the redirect URL does not pass through shouldOverrideUrlLoading.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (isRedirect(url)) {
				view.stopLoading();
				completeWithRedirect(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("taltatia.mortar", "WebDialog load error " + errorCode + ": " + description);
			complete(null, new Exception(description + " (" + errorCode + ") " + failingUrl));
			dismiss();
		}
	}
}
