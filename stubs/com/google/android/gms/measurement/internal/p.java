// Stand-in for Google measurement's settings (com.google.android.gms.measurement.internal.p, as the
// callers name it).
package com.google.android.gms.measurement.internal;

public final class p {

    private static final int MAX_EVENT_NAME_LENGTH = 40;

    private p() {
    }

    /** Called before logging an event; the stand-in has no settings to load. */
    public static void N() {
    }

    /** The longest allowed event name. */
    public static int c() {
        return MAX_EVENT_NAME_LENGTH;
    }
}
