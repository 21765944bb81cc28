// Stand-in for Firebase messaging's service (com.google.firebase.messaging.FirebaseMessagingService):
// a message arrives as the extras of the intent that starts the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called once per message; subclasses handle it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * The host (a test, the launcher) delivers a message by starting the service with an intent
     * whose extras are the message data (the body under {@link RemoteMessage#BODY_KEY}).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent == null ? null : intent.getExtras();
        onMessageReceived(new RemoteMessage(data == null ? new Bundle() : data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
