// Stand-in for Firebase messaging's message (com.google.firebase.messaging.RemoteMessage): the data
// bundle and its notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    /** The data key of the notification body. */
    public static final String BODY_KEY = "body";

    private final Bundle data;
    private Notification notification;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    /** The notification part, built from the data on first use; null when the data has no body. */
    public Notification getNotification() {
        if (notification == null && data.getString(BODY_KEY) != null) {
            notification = new Notification(data);
        }
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String body;

        Notification(Bundle data) {
            body = data.getString(BODY_KEY);
        }

        public String getBody() {
            return body;
        }
    }
}
