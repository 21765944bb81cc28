/*
 * Fetches the stored URL over a plain connection, reads the whole body as one UTF-8 string and
 * parses it as a JSON object. The connection is closed even when reading or parsing fails.
 */
package com.quavozo.utils.apk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a URL and returns its body as a JSON object.
 */
public final class JsonDownloader {
    private final String url;

    public JsonDownloader(String url) {
        this.url = url;
    }

    public JSONObject download() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream body = connection.getInputStream()) {
            // The delimiter matches only at the start of input, so next() returns the whole stream
            // as one token. An empty body makes next() throw NoSuchElementException.
            return new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }
}
