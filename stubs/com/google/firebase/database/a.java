// Stand-in for Firebase Realtime Database's DataSnapshot (obfuscated to com.google.firebase.database.a):
// a value (String, Number, Boolean, List or Map, or null) and its child nodes.
package com.google.firebase.database;

import com.google.android.gms.c.ed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class a {
    /** The child nodes: list items keyed by index, map entries in their order. */
    public final List<ed> a = new ArrayList<>();
    private final Object value;

    public a(Object value) {
        this.value = value;
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                a.add(new ed(String.valueOf(i), list.get(i)));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                a.add(new ed(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
    }

    /** The value. */
    public Object a() {
        return value;
    }
}
