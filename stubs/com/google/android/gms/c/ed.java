// Stand-in for Firebase Realtime Database's child node class (obfuscated to com.google.android.gms.c.ed):
// one child's key and value.
package com.google.android.gms.c;

public class ed {
    private final String key;
    private final Object value;

    public ed(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
