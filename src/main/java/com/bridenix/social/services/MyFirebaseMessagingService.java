package com.bridenix.social.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bridenix.social.R;
import com.bridenix.social.activity.MainActivity;

/**
 * Shows one notification for the pushes about new dreams, counting the messages received since
 * the feed last loaded. SocialDreamsAdapter resets the count and cancels the notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "new_dreams";
    private static final int NOTIFICATION_ID = 1;

    public static int numMessages = 0;
    public static NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        numMessages++;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same id each time, so the notification is replaced with the new count.
        mNotificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.push_new_dreams, numMessages))
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .setNumber(numMessages)
                .setAutoCancel(true)
                .setContentIntent(openApp)
                .build());
    }
}
