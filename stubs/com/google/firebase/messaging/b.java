// Stand-in for Firebase messaging's notification check (com.google.firebase.messaging.b, called as
// b.a(Bundle)): whether a message's data carries a notification.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class b {

    /** The data key of the notification body. */
    public static final String BODY_KEY = "body";

    private b() {
    }

    public static boolean a(Bundle data) {
        return data != null && data.getString(BODY_KEY) != null;
    }
}
