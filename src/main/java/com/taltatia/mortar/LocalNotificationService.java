package com.taltatia.mortar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the default notification channel that MyFirebaseMessagingService posts to, with the same
 * name and importance, so neither changes what the other set up.
 */
public class LocalNotificationService
{
	public static void CreateDefaultNotificationChannel()
	{
		// Channels exist only from Android O on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Context context = MortarApplication.getContext();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_notification_channel_id),
					"Channel human readable title",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
	}
}
