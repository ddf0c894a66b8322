// Stand-in for Firebase Cloud Messaging's RemoteMessage: read from the bundle FCM delivers ("from",
// "google.message_id", "gcm.notification.*" for the notification part, the rest is data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	private final Bundle mBundle;

	public RemoteMessage(Bundle bundle)
	{
		mBundle = bundle;
	}

	public String getFrom()
	{
		return mBundle.getString("from");
	}

	public String getMessageId()
	{
		return mBundle.getString("google.message_id");
	}

	public Map<String, String> getData()
	{
		Map<String, String> data = new HashMap<>();
		for (String key : mBundle.keySet())
		{
			Object value = mBundle.get(key);
			if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
					&& !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
			{
				data.put(key, (String) value);
			}
		}
		return data;
	}

	public Notification getNotification()
	{
		for (String key : mBundle.keySet())
		{
			if (key.startsWith("gcm.notification."))
			{
				return new Notification(mBundle);
			}
		}
		return null;
	}

	public static class Notification
	{
		private final String mBody;

		Notification(Bundle bundle)
		{
			// Only the gcm.notification.body key is read here, while FCM's class also reads the
			// newer gcm.n.body key.
			mBody = bundle.getString("gcm.notification.body");
		}

		public String getBody()
		{
			return mBody;
		}
	}
}
