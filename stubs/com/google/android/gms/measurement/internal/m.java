// Stand-in for Google measurement's event-name utilities (com.google.android.gms.measurement.internal.m,
// as the callers name it): name checks, cutting, and error logging.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public final class m {

    private static final String TAG = "AppMeasurement";

    /** A name is valid when it is not empty, starts with a letter and has only letters, digits and '_'. */
    public boolean a(String kind, String name) {
        if (name == null || name.isEmpty()) {
            Log.w(TAG, kind + " name is empty");
            return false;
        }
        if (!Character.isLetter(name.charAt(0))) {
            Log.w(TAG, kind + " name must start with a letter: " + name);
            return false;
        }
        for (int index = 1; index < name.length(); index++) {
            char character = name.charAt(index);
            if (!Character.isLetterOrDigit(character) && character != '_') {
                Log.w(TAG, kind + " name may have only letters, digits and '_': " + name);
                return false;
            }
        }
        return true;
    }

    /** True when the name is not one of the reserved names. */
    public boolean a(String kind, String[] reserved, String name) {
        for (String reservedName : reserved) {
            if (reservedName.equals(name)) {
                Log.w(TAG, kind + " name is reserved: " + name);
                return false;
            }
        }
        return true;
    }

    /** True when the name is at most maxLength characters long. */
    public boolean a(String kind, int maxLength, String name) {
        if (name.length() > maxLength) {
            Log.w(TAG, kind + " name is longer than " + maxLength + " characters: " + name);
            return false;
        }
        return true;
    }

    /** The name cut to max characters, ending in "..." when cut and ellipsis is asked for. */
    public static String a(String name, int max, boolean ellipsis) {
        if (name == null || name.length() <= max) {
            return name;
        }
        return ellipsis ? name.substring(0, max) + "..." : name.substring(0, max);
    }

    /** Logs an error found while checking an event. */
    public void a(int errorCode, String param, String value) {
        Log.e(TAG, "event rejected, error " + errorCode + ": " + param + "=" + value);
    }

    /** True for a public name, false for an internal one (starting with '_'). */
    public static boolean f(String name) {
        return name != null && !name.startsWith("_");
    }
}
