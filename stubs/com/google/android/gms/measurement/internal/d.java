// Stand-in for Google measurement's event logger (com.google.android.gms.measurement.internal.d, as the
// callers name it): logs each event and keeps it in a list instead of sending it.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class d {

    private static final String TAG = "AppMeasurement";

    /** One logged event. */
    public static final class Event {
        public final String origin;
        public final String name;
        public final Bundle params;

        Event(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }

    /** Every event logged in this process, oldest first. */
    public static final List<Event> logged = Collections.synchronizedList(new ArrayList<Event>());

    /** A listener that would see events before logging; the stand-in has none, so it stays null. */
    public Object a_5;

    private boolean started;

    d() {
    }

    /** Starts the logger on first use. */
    public void g() {
        if (!started) {
            started = true;
            Log.i(TAG, "event logging started");
        }
    }

    /** Logs the event and keeps a copy of its parameters; the two flags are only logged. */
    public void a(String origin, String name, Bundle params, boolean direct, boolean fromApp) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        Log.i(TAG, "event " + name + " (origin " + origin + ", direct " + direct + ", fromApp " + fromApp + "): " + copy);
        logged.add(new Event(origin, name, copy));
    }
}
