// Stand-in for the APK parser's manifest class (com.b.a.b.b) used by App: the application's
// components by kind.
package com.b.a.b;

import java.util.ArrayList;
import java.util.List;

public class b {
    /** Activities (activity and activity-alias). */
    public final List<a> a = new ArrayList<>();
    /** Receivers. */
    public final List<a> b = new ArrayList<>();
    /** Services. */
    public final List<a> c = new ArrayList<>();
    /** Content providers. */
    public final List<a> d = new ArrayList<>();
}
