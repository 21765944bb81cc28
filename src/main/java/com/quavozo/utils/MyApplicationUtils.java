/*
 * Starts the application: it sets up analytics and an encrypted Realm database whose 64-byte key
 * comes from KeyStorage as Base64, and records in SettingsManager whether that setup worked. It
 * then starts a worker thread that asks Firebase for a secret and a list of encrypted feature
 * names, blocks until both listeners have counted down the shared AesCipher latch, then decrypts
 * the names and stores them as JSON. The static ready flag and the stored app_ready setting mark
 * that this fetch has finished.
 */
package com.quavozo.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.quavozo.R;
import com.quavozo.utils.crypto.AesCipher;
import com.quavozo.utils.crypto.keystore.KeyStorage;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;

public class MyApplicationUtils extends Application {

    /**
     * getInstance returns this object, created when the class loads; StoragePermissionHelper reads
     * currentActivity through it.
     */
    private static MyApplicationUtils instance = new MyApplicationUtils();
    public static FirebaseAnalytics analytics;
    private static boolean ready = false;
    public Activity currentActivity;

    public MyApplicationUtils() {
    }

    public static MyApplicationUtils getInstance() {
        return instance;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady() {
        ready = true;
    }

    public static void clearReady() {
        ready = false;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        analytics = FirebaseAnalytics.getInstance(this);
        Realm.init(this);
        try {
            // Set to true before the key and Realm steps so that the catch below can overwrite it
            // with false if any of them throws.
            SettingsManager.getInstance().putBoolean(this, this.getString(R.string.supported_device), true);
            String keyString = KeyStorage.create(this, getPackageName()).getKey();

            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            // A malformed string throws IllegalArgumentException, which the catch turns into an
            // unsupported device.
            byte[] keyBytes = Base64.decode(keyString, Base64.DEFAULT);

            // The database encryption key must be exactly 64 bytes
            if (keyBytes == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (keyBytes.length != 64) {
                throw new IllegalArgumentException(String.format("The provided key must be %s bytes. Yours was: %s", 64, keyBytes.length));
            }

            builder.key = Arrays.copyOf(keyBytes, keyBytes.length);

            RealmConfiguration config = builder.build();
            Realm.setDefaultConfiguration(config);
        } catch (Exception e) {
            SettingsManager.getInstance().putBoolean(this, this.getString(R.string.supported_device), false);
        }

        // ready starts false in each process, so the fetch runs unless setReady was already
        // called.
        if (!isReady()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchRemoteValues();
                }
            }).start();
        }
    }

    /**
     * Fetches the secret and the encrypted feature names, waits for both listeners, then keeps
     * the decoded names where SettingsManager.loadValues reads them and marks the app ready.
     */
    private void fetchRemoteValues() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("secret").addListenerForSingleValueEvent(new RemoteValidator.SecretListener(this));
        database.getReference("features").addListenerForSingleValueEvent(new RemoteValidator.FeatureNamesListener());
        try {
            // Blocks until both listeners have counted down, which is why the fetch runs off the
            // main thread. If interrupted, the method returns without storing anything and ready
            // stays false.
            AesCipher.latch.await();
        } catch (InterruptedException e) {
            return;
        }
        ArrayList<String> values = SettingsManager.getInstance().decodeRawValues(this);
        // loadValues parses this JSON list on later runs while its cache is empty.
        SettingsManager.getInstance().putString(this, getString(R.string.a), new Gson().toJson(values));
        SettingsManager.getInstance().putBoolean(this, getString(R.string.app_ready), true);
        setReady();
    }
}
