// Stand-in for Firebase messaging's message (com.google.firebase.messaging.RemoteMessage): the data
// bundle and its optional notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    /** The data of the message. */
    public Bundle b_3;

    /** The notification part, null until built from the data. */
    public a c;

    public RemoteMessage(Bundle data) {
        b_3 = data == null ? new Bundle() : data;
    }

    /** The notification part of a message. */
    public static class a {

        /** The notification body. */
        public String a;

        /** Reads the notification from the data; the byte is an unused marker. */
        public a(Bundle data, byte unused) {
            a = data.getString(b.BODY_KEY);
        }
    }
}
