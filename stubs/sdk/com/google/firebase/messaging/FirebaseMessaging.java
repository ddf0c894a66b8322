// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the registration token, generated once
// per install and kept.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

import standin.PerInstall;

public class FirebaseMessaging
{
	private static final PerInstall<FirebaseMessaging> sInstance = new PerInstall<>(FirebaseMessaging::new);

	private final String mToken = UUID.randomUUID().toString().replace("-", "").substring(0, 22) + ":APA91b" + UUID.randomUUID().toString().replace("-", "");

	public static FirebaseMessaging getInstance()
	{
		return sInstance.get();
	}

	public Task<String> getToken()
	{
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		// This always succeeds, on the main looper, with a locally made token; the real call asks
		// FCM's servers and can fail.
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(mToken));
		return source.getTask();
	}
}
