// Stand-in for the Firebase analytics object (com.google.firebase.a.a, as the callers name it): holds
// the process-wide measurement instance.
package com.google.firebase.a;

import com.google.android.gms.measurement.internal.aj;

public final class a {

    /** The measurement instance this analytics object belongs to. */
    public aj a;

    public a(aj measurement) {
        a = measurement;
    }
}
