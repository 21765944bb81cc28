// Stand-in for the APK parser's manifest component class (com.b.a.b.a) used by App: one
// component with its intent filters.
package com.b.a.b;

import com.app.manifest.f;

import java.util.ArrayList;
import java.util.List;

public class a {
    /** The component's intent filters. */
    public final List<f> d = new ArrayList<>();
}
