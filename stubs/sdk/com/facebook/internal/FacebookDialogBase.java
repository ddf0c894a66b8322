// Stand-in for the Facebook SDK's FacebookDialogBase: a dialog is a Facebook screen started for result
// on the activity; its outcome reaches the callback registered on a CallbackManager for its request code.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
	private final Activity activity;
	private final int requestCode;

	protected FacebookDialogBase(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
		callbackManager.registerCallback(requestCode,
				(resultCode, data) -> CallbackManager.deliver(resultCode, data, callback, this::makeResult));
	}

	public void show(CONTENT content) {
		start(createIntent(content));
	}

	protected void start(Intent intent) {
		activity.startActivityForResult(intent, requestCode);
	}

	protected abstract Intent createIntent(CONTENT content);

	protected abstract RESULT makeResult(Bundle values);
}
