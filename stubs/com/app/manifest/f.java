// Stand-in for the APK parser's intent-filter class (com.app.manifest.f) used by App: the
// filter's action names.
package com.app.manifest;

import java.util.ArrayList;
import java.util.List;

public class f {
    /** Action names. */
    public final List<String> a = new ArrayList<>();
}
