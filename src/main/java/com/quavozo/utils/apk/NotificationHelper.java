/*
 * Builds an auto-cancelling status-bar notification; tapping it opens the main activity on its
 * quick scan screen, with the scan-finished state attached. The constructors only store the
 * context, and the messaging-service constructor also keeps the service. buildNotification fills
 * the public notification and notificationManager fields and returns the notification without
 * posting it.
 */
package com.quavozo.utils.apk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavozo.R;
import com.quavozo.activities.MainActivity;
import com.quavozo.services.QuickScanService;

/*
    Notification in status bar
 */

public final class NotificationHelper {
    /**
     * buildNotification reads only context, which every constructor sets.
     */
    public Context context;
    /**
     * Set only by the messaging-service constructor and null for the other two.
     */
    public FirebaseMessagingService messagingService;
    /**
     * Null until buildNotification has run at least once.
     */
    public NotificationManager notificationManager;
    public Notification notification;

    public NotificationHelper(Activity activity) {
        context = activity;
    }
    public NotificationHelper(FirebaseMessagingService activity) {
        messagingService = activity;
        context = activity;
    }
    public NotificationHelper(Context ctxt) {
        context = ctxt;
    }

    public final Notification buildNotification(int titleRes, int textRes, int vibration) {
        final String title = context.getString(titleRes);
        final String text = context.getString(textRes);
        Intent intent = new Intent(context, MainActivity.class);
        // These extras tell MainActivity which screen to show and whether the quick scan was done
        // at the moment the notification was built.
        intent.putExtra(context.getString(R.string.fragment), context.getString(R.string.quickscan));
        intent.putExtra(context.getString(R.string.finished), QuickScanService.isScanDone());
        // The current time is used as the request code, cut to its low 32 bits by the cast. This
        // gives each call its own code, so pending intents from different calls stay separate and
        // keep their own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, 0);
        // Before Lollipop the launcher icon is used; later versions use a dedicated notification
        // drawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // setDefaults treats vibration as a bitmask of Notification.DEFAULT_* flags, not as a
            // pattern; for example, DEFAULT_VIBRATE turns on vibration and 0 turns on no defaults.
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text).setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setDefaults(vibration)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text).setSmallIcon(R.drawable.ic_quavozo_svg_noti)
                    .setContentIntent(contentIntent)
                    .setDefaults(vibration)
                    .build();
        }

        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

}
