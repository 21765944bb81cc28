/*
 * Keeps one shared settings store in SecurePreferences, opened lazily with a key from KeyStorage,
 * with typed put methods that each apply their own write. It also turns the encrypted feature
 * names left in rawValues into a static cached list, either by decrypting them in decodeRawValues
 * or by reloading the JSON list saved earlier in loadValues. From that list it derives the set of
 * API names. The risk thresholds are fixed constants.
 */
package com.quavozo.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.securepreferences.SecurePreferences;
import com.quavozo.R;
import com.quavozo.featuresextraction.AppsManager;
import com.quavozo.utils.crypto.AesCipher;
import com.quavozo.utils.crypto.keystore.KeyStorage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SettingsManager {

    /**
     * The fixed risk score thresholds: a score at or above the high one is high risk, one at or
     * above the medium one is medium risk.
     */
    public static float getHighRiskThreshold() {
        return 60;
    }
    /**
     * Example: a score of 50 is below 60 but at least 45, so it is medium risk.
     */
    public static float getMediumRiskThreshold() {
        return 45;
    }

    private static final SettingsManager instance = new SettingsManager();
    /**
     * Static and only ever added to, so names from every loadApiNames call accumulate; duplicates
     * collapse.
     */
    private static Set<String> apiNames = new HashSet<>();

    public AppsManager appsManager;
    public Context context;
    /**
     * Set by RemoteValidator.FeatureNamesListener with still-encrypted strings; it is package-private so that
     * listener can assign it.
     */
    ArrayList<String> rawValues = new ArrayList<>();

    private SecurePreferences prefs;

    /**
     * File name given to SecurePreferences for the settings store.
     */
    private static String prefsFileName = "ZKGjGrXwls";

    public static SettingsManager getInstance() {
        return instance;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignore) {
            // Any failure of the package lookup yields an empty version string.
            return "";
        }
    }

    public final void putInt(Context context, String setting, int value) {
        SharedPreferences.Editor sharedPreferences = getPrefs(context).edit();
        sharedPreferences.putInt(setting, value);
        // apply updates the in-memory values at once and writes to disk in the background.
        sharedPreferences.apply();
    }

    public final void putString(Context context, String setting, String value) {
        SharedPreferences.Editor sharedPreferences = getPrefs(context).edit();
        sharedPreferences.putString(setting, value);
        sharedPreferences.apply();
    }

    public final void putStringSet(Context context, String setting, Set<String> value) {
        SharedPreferences.Editor sharedPreferences = getPrefs(context).edit();
        sharedPreferences.putStringSet(setting, value);
        sharedPreferences.apply();
    }

    public final void putBoolean(Context context, String setting, boolean value) {
        SharedPreferences.Editor sharedPreferences = getPrefs(context).edit();
        sharedPreferences.putBoolean(setting, value);
        sharedPreferences.apply();
    }

    /**
     * Decrypts in order and stops at the first failure: the cache and API names are then left as
     * they were, and only the values decoded before it are returned. Example: with three values
     * where the second fails, the result holds one entry.
     */
    public final ArrayList<String> decodeRawValues(Context c) {
        ArrayList<String> decodedApps = new ArrayList<>();
        try {
            for (String i : rawValues) {
                String decryptedValue = AesCipher.decrypt(i);
                decodedApps.add(decryptedValue);
            }
            // A copy, so changes to the returned list do not reach the cache.
            cachedValues = new ArrayList<>(decodedApps);
            loadApiNames(c);
        } catch (Exception ignored) {

        }
        return decodedApps;
    }

    /**
     * Null until decodeRawValues succeeds or loadValues finds a stored list; getCachedValues hands
     * out this list itself, not a copy.
     */
    private static ArrayList<String> cachedValues;

    public static List<String> getCachedValues() {
        return cachedValues;
    }

    private static void loadApiNames(Context context) {
        for (String i: cachedValues) {
            if (i.startsWith(context.getString(R.string.api))) {
                // substring(4) drops the first four characters whatever the length of the prefix
                // string; for "abcdXYZ" it keeps "XYZ".
                apiNames.add(i.substring(4));
            }
        }
    }

    public static Set<String> getApiNames() {
        return apiNames;
    }

    /**
     * Reads the stored list only while cachedValues is null. Once it is set, here or by
     * decodeRawValues, the stored preferences are not read again. While no list is stored it stays
     * null.
     */
    public final SettingsManager loadValues(Context context) {
        if (cachedValues == null) {
            String storedJson = instance.getPrefs(context).getString(context.getString(R.string.a), "");
            Gson gson = new Gson();
            Object parsed;
            // Parse the stored JSON list
            if (storedJson == null) {
                parsed = null;
            } else {
                StringReader reader = new StringReader(storedJson);
                // Parsed as a raw ArrayList, so JSON strings come back as String elements.
                parsed = gson.fromJson(reader, ArrayList.class);
            }
            cachedValues = (ArrayList) parsed;
            if (cachedValues != null) {
                loadApiNames(context);
            }
        }
        return this;
    }

    public SharedPreferences getPrefs(Context context) {
        // Created once: later calls reuse it whatever context they pass. The cast needs an
        // Application context; if it fails or KeyStorage throws, the key keeps its initial value.
        if (prefs == null) {
            String key = "";
            try {
                key = KeyStorage.create((Application)context, context.getPackageName()).getKey();
            } catch (Exception ignored) {
            }

            prefs = new SecurePreferences(context, key, prefsFileName);
        }
        return prefs;
    }

    public boolean isHintsEnabled(Context context) {
        // Hints are off unless the setting has been stored as true.
        return getPrefs(context).getBoolean(context.getApplicationContext().getString(R.string.settingsShowHints), false);
    }

    public void clearStatus(Context context) {
        // All four removals go through one editor and are applied together.
        final SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.remove(context.getString(R.string.status));
        prefsEditor.remove(context.getString(R.string.prog));
        prefsEditor.remove(context.getString(R.string.name));
        prefsEditor.remove(context.getString(R.string.found));
        prefsEditor.apply();
    }

}
