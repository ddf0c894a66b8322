// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that hands the
// messages and new tokens it is started with to onMessageReceived / onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/** FCM starts the service with the message's fields as extras, or with a new token as extra "token". */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()))
		{
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
		}
		else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction()))
		{
			onNewToken(intent.getStringExtra("token"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage remoteMessage)
	{
	}

	public void onNewToken(String token)
	{
	}
}
