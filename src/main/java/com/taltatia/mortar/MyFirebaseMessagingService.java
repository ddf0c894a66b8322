/*
 * Handles FCM push messages. Each received message is reported to AppLog as a "rangers_push" show
 * event, marked as an impression when the app is not in the foreground. Messages without a
 * notification payload become a local notification built from the "$title", "$content",
 * "$image_url" and "o" data keys; tapping it opens MortarGameActivity. A process-wide counter
 * supplies a distinct request code and notification ID per message. New tokens go to AppsFlyer for
 * uninstall tracking and to AppLog as a header.
 */
package com.taltatia.mortar;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "taltatia.mortar";
    /**
     * Shared by all instances and starting at 0, so the first getID returns 1 and each later call
     * returns the next value.
     */
    private final static AtomicInteger counter = new AtomicInteger(0);

    /**
     * True only when this package's process is listed with IMPORTANCE_FOREGROUND; any other
     * importance, such as merely visible, counts as background.
     */
    public boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {
                if (processInfo.processName.equals(getPackageName())) {
                    Log.d(TAG, "processInfo.importance = " + processInfo.importance);
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        JSONObject pushTracking = new JSONObject();
        try {
            pushTracking.put("message_id", remoteMessage.getMessageId());
            pushTracking.put("channel_type", "fcm");
            pushTracking.put("event_type", "show");

            // "$extra" is added only in the background; foreground receipts send the event without
            // it.
            if (!isAppForeground()) {
                pushTracking.put("$extra", "impression");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("taltatia.Mortar", "chanka push service");
        // Sent even if a put failed, carrying whatever fields were added before the JSONException.
        AppLog.onEventV3("rangers_push",pushTracking);

        // Only data messages get a notification built here.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        } else {
            // Data-only messages reach here regardless of foreground state.
            sendNotification(remoteMessage);
        }
    }

    /**
     * Downloads and decodes on the calling thread; any failure, such as a malformed URL or network
     * error, is logged and yields null.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            Log.e("awesome",
                    "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        String title = null;
        String body = null;
        String imageUrl = null;
        // Defaults to empty so the "o" extra is added only when a non-empty value arrives.
        String payload = "";

        if( remoteMessage.getData().size() > 0 ) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();

            if(data.containsKey("$title")){
                title = data.get("$title");
            }

            if(data.containsKey("$content")){
                body = data.get("$content");
            }
            if(data.containsKey("$image_url")){
                imageUrl = data.get("$image_url");
            }

            if(data.containsKey("o")){
                payload = data.get("o");
            }
        }

        // Both "$title" and "$content" are required; a data message carrying only one of them
        // posts nothing.
        if(title == null || body == null) {
            // if there is no title/body then don't send a notification
            return;
        }

        Intent intent = new Intent(this,MortarGameActivity.class);
        // CLEAR_TOP removes activities above an existing MortarGameActivity, so the tap returns to
        // that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("google.message_id", remoteMessage.getMessageId());

        if (payload.length() > 0) {
            intent.putExtra("o", payload);
        }

        int id = getID();
        // A fresh request code per message keeps each PendingIntent distinct, so the extras of one
        // notification are not overwritten by another. FLAG_ONE_SHOT lets it fire once, and
        // FLAG_IMMUTABLE stops other senders from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PackageManager packageManager = this.getPackageManager();
        // getIdentifier returns 0 when no drawable named icon_notification exists, which selects
        // the fallback below.
        int smallIconId = this.getResources().getIdentifier("icon_notification", "drawable", this.getPackageName());
        int appIconId;
        if (smallIconId != 0)
        {
            // use the dedicated notification icon
            appIconId = smallIconId;
        }
        else {
            // no notification icon found, fall back to the application icon
            appIconId = 0;
            // If the package lookup fails, appIconId stays 0.
            try {
                ApplicationInfo applicationInfo = packageManager.getPackageInfo(this.getPackageName(), 0).applicationInfo;
                appIconId = applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        Bitmap image = null;
        if(imageUrl != null)
        {
            image = getBitmapfromUrl(imageUrl);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(appIconId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        if(imageUrl != null)
        {
            // The expanded view shows the downloaded image, and bigLargeIcon(null) hides the large
            // icon while expanded.
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .bigLargeIcon(null));

            notificationBuilder.setLargeIcon(image);

        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists keeps the existing channel's settings, so
            // repeating this for every notification is allowed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Uses the same counter value as the request code, so each message posts its own
        // notification instead of replacing the previous one.
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    public static int getID() {
        return counter.incrementAndGet();
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // Each refreshed token goes to AppsFlyer for uninstall tracking and into AppLog's header
        // as fcm_registration_token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), newToken);
        HashMap<String, Object> custom_header = new HashMap<>();
        custom_header.put("fcm_registration_token", newToken);
        AppLog.setHeaderInfo(custom_header);
    }

}
