/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into a local notification
 * that opens the splash screen. onMessageReceived reads the title, body and order id from the data
 * map and makes sure the notification channel exists on API 26 and later. It then builds and posts
 * the notification, with the same values attached to the launch intent. onNewToken stores each new
 * registration token in the app's private preferences under fcm_token.
 */
package com.welmedex.kfc.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welmedex.kfc.R;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.view.activity.SplashscreenActivity;

import java.util.Map;

public class KfcFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = KfcFirebaseMessagingService.class.getSimpleName();
    /**
     * Must match the channel registered in createNotificationChannel; on API 26+ a notification
     * posted to a channel that was never created is not shown.
     */
    private final String CHANNEL_ID = "samex_kfc_channel_01";
    private final String CHANNEL_ID_NAME = "SamexEOOD";
    private String token = "";
    /**
     * Built on the first message and reused for later ones within the same service instance.
     */
    NotificationChannel channel = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        createNotificationChannel();
        // Values come from the data map only, so a key missing from the payload gives null for
        // that argument.
        showLocalNotification(data.get(KeyUtility.NOTIFICATION_TITLE), data.get(KeyUtility.NOTIFICATION_BODY), data.get(KeyUtility.NOTIFICATION_ORDER_ID));
    }

    private void showLocalNotification(String notificationTitle, String notificationBody, String orderId) {

        Bundle bundle = new Bundle();
        bundle.putString("title", notificationTitle);
        bundle.putString("body", notificationBody);
        // The same three values travel as extras so the launched activity can tell which order the
        // push was about.
        bundle.putString("order_id", orderId);

        // Create Open App Intent for when push notification is clicked
        Intent openAppIntent = new Intent(this, SplashscreenActivity.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP and SINGLE_TOP, if a splash activity is already in the task, activities
        // above it are closed and it receives the intent in onNewIntent instead of being
        // recreated.
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openAppIntent.putExtras(bundle);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0, so the
        // extras from this push replace those from older ones.
        PendingIntent pIntentDefault = PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_kfc_launcher)
                .setContentTitle(notificationTitle)
                .setContentText(notificationBody)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(sound)
                .setChannelId(CHANNEL_ID)
                 .setVibrate(new long[]{0, 1000, 500, 1000})
                .setContentIntent(pIntentDefault);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
        // A fixed id means each new push replaces the notification already shown rather than
        // adding another one.
        managerCompat.notify(KeyUtility.PUSH_NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        token = s;
        SharedPreferences prefs = getSharedPreferences("com.welmedex.kfc", MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("fcm_token", token).apply();
        super.onNewToken(s);

    }

    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            if(channel == null) {

                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID_NAME, importance);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Null audio attributes leave the system's default attributes for the channel
                // sound.
                channel.setSound(soundUri,null);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);
                channel.setShowBadge(true);
            }
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
           NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Calling this again for an existing id does not change its importance, sound or
            // vibration; the system keeps the settings from the first registration.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
