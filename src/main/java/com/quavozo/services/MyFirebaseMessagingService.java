/*
 * Shows each incoming push message that has a notification payload as a local notification. Its
 * body becomes the text under a fixed title, with the default notification sound. Tapping it opens
 * MainActivity.
 */
package com.quavozo.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.utils.apk.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Only its messagingService, notification and notificationManager fields are used, as
        // context and holders for the built notification.
        NotificationHelper notificationUtils = new NotificationHelper(this);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A message with data only has no notification to show.
        if (notification == null) {
            return;
        }
        String messageBody = notification.getBody();
        Intent intent = new Intent(notificationUtils.messagingService, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and removes activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent once only.
        PendingIntent pendingIntent = PendingIntent.getActivity(notificationUtils.messagingService, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationUtils.messagingService)
                .setSmallIcon(R.drawable.ic_quavozo_svg_noti)
                .setContentTitle("Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationUtils.notification = notificationBuilder.build();
        notificationUtils.notificationManager = (NotificationManager) notificationUtils.messagingService.getSystemService(NOTIFICATION_SERVICE);
        // Id 1 is the same id QuickScanService uses for its progress and full-scan notices, so a
        // message replaces any of those still shown, and they replace it.
        notificationUtils.notificationManager.notify(1, notificationUtils.notification);
    }

}
