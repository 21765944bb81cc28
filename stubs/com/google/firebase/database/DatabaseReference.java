// Stand-in for Firebase Realtime Database's DatabaseReference: a top-level key of the JSON file
// /firebase-database.json on the class path; listeners get its value synchronously.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String DATA_RESOURCE = "/firebase-database.json";
    private final String key;

    DatabaseReference(String key) {
        this.key = key;
    }

    /** Reads the value under the key and calls the listener once with it (null when absent). */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JSONObject root;
        try {
            root = new JSONObject(readData());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + DATA_RESOURCE, e);
        }
        listener.onDataChange(new DataSnapshot(toPlain(root.opt(key))));
    }

    private static String readData() throws IOException {
        try (InputStream in = DatabaseReference.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IOException(DATA_RESOURCE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Turns org.json values into plain Java values: Map, List, String, Number, Boolean or null. */
    private static Object toPlain(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, toPlain(object.opt(name)));
            }
            return map;
        }
        return json;
    }
}
