/*
 * Keeps a started service that does no work, so that when the user removes the app's task it
 * cancels every notification the app still shows.
 */
package com.quavozo.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

public class NotificationsKillerService extends IntentService {

    public NotificationsKillerService() {
        super("NotificationsKillerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not calling super keeps onHandleIntent from ever running and leaves the service started;
        // START_STICKY asks the system to recreate it if killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);

        ((NotificationManager)  getSystemService(Service.NOTIFICATION_SERVICE)).cancelAll();

    }

}
