// Stand-in for Google measurement's process-wide instance (com.google.android.gms.measurement.internal.aj,
// as the callers name it): ties together the analytics object, AppMeasurement, name utilities and logger.
package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class aj {

    private static aj instance;

    /** The analytics object. */
    public final com.google.firebase.a.a i;

    /** The public measurement side. */
    public final AppMeasurement f_3;

    private final m utils;
    private final d logger;

    private aj() {
        i = new com.google.firebase.a.a(this);
        f_3 = new AppMeasurement(this);
        utils = new m();
        logger = new d();
    }

    /** The instance for this process, made on first use; the stand-in needs nothing from the context. */
    public static synchronized aj a(Context context) {
        if (instance == null) {
            instance = new aj();
        }
        return instance;
    }

    /** The event name utilities. */
    public m i() {
        return utils;
    }

    /** The event logger. */
    public d h() {
        return logger;
    }
}
