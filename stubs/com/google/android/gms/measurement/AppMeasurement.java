// Stand-in for Google measurement's AppMeasurement (com.google.android.gms.measurement): the public
// side of the measurement instance, with the reserved event names.
package com.google.android.gms.measurement;

import com.google.android.gms.measurement.internal.aj;

public final class AppMeasurement {

    /** The measurement instance. */
    public aj a;

    public AppMeasurement(aj measurement) {
        a = measurement;
    }

    /** Event names. */
    public static final class a {

        /** Event names kept for automatically collected events; an app may not log them. */
        public static final String[] a = {
                "ad_click", "ad_impression", "app_clear_data", "app_exception", "app_remove",
                "app_update", "error", "first_open", "in_app_purchase", "notification_dismiss",
                "notification_foreground", "notification_open", "notification_receive",
                "os_update", "session_start", "user_engagement"
        };

        private a() {
        }
    }
}
