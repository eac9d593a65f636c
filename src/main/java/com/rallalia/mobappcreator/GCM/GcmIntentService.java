package com.rallalia.mobappcreator.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.rallalia.mobappcreator.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mobappcreator.app_40077_41585.R;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} on
 * {@code GcmBroadcastReceiver} to release the wake lock.
 */

public class GcmIntentService extends IntentService {
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
	public GcmIntentService() {
        super("GcmIntentService");
    }
    
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With no extras nothing is posted, but the wake lock is still released below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any message types other
             * than the ones specified below are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                String message = extras.getString("message");
                // Only the latest message is kept under "pushMessage", and each push overwrites
                // it. commit writes before the notification is posted.
                SharedPreferences prefs = getSharedPreferences("mobappcreator_store", Context.MODE_PRIVATE);
    			prefs.edit().putString("pushMessage", message).commit();
                sendNotification(message);
            }
        }
        // Release the wake lock held by GcmBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String message) {
    	int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon,message, when);
        String title = this.getString(com.special.ResideMenu.R.string.app_name);
        
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity on the stack instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and no flags, every notification shares the same PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        notification.setLatestEventInfo(this, title, message, intent);
        // Tapping the notification removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed id 0 makes each new notification replace the previous one rather than add to
        // it.
        mNotificationManager.notify(0, notification);
    }
}
