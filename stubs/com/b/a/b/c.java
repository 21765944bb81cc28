// Stand-in for the APK parser's meta class (com.b.a.b.c) used by App through com.b.a.a_2.b():
// package name, label and uses-permission names.
package com.b.a.b;

import java.util.List;

public class c {
    /** Package name. */
    public final String a;
    /** Application label. */
    public final String b;
    /** Names of the uses-permission entries. */
    public final List<String> o;

    public c(String a, String b, List<String> o) {
        this.a = a;
        this.b = b;
        this.o = o;
    }
}
