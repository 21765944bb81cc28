// Stand-in for Firebase crash reporting (com.google.firebase.crash.FirebaseCrash): logs each
// reported throwable and keeps it in a list instead of sending it to a server.
package com.google.firebase.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    /** Every throwable reported in this process, oldest first. Callers report from worker threads. */
    public static final List<Throwable> reported = Collections.synchronizedList(new ArrayList<Throwable>());

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "reported: " + throwable, throwable);
        reported.add(throwable);
    }
}
