package com.quavozo.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.google.android.gms.measurement.internal.aj;
import com.google.firebase.a.a;
import com.quavozo.R;
import com.quavozo.utils.crypto.keystore.KeyStorage;

import io.realm.j;
import io.realm.m;

import java.util.Arrays;

/**
 * Application subclass whose onCreate records whether the device is supported, depending on
 * whether a 64-byte key can be obtained and applied.
 */
public class MyApplicationUtils extends Application {

    private static MyApplicationUtils instance = new MyApplicationUtils();
    public static a measurement;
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

        measurement = aj.a(this).i;
        j.a(this);
        try {
            // The flag is set to true first and reset to false only in the catch, so any failure
            // below (key lookup, decode, length check, configuration) marks the device
            // unsupported.
            SettingsManager.getInstance().putBoolean(this, this.getString(R.string.supported_device), true);
            String keyString = KeyStorage.create(this, getPackageName()).getKey();

            m.a b = new m.a();
            // Flag 0 is Base64.DEFAULT; a malformed string throws IllegalArgumentException, which
            // the catch turns into an unsupported device.
            byte[] keyBytes = Base64.decode(keyString, 0);

            // The database encryption key must be exactly 64 bytes
            if (keyBytes == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (keyBytes.length != 64) {
                throw new IllegalArgumentException(String.format("The provided key must be %s bytes. Yours was: %s", 64, keyBytes.length));
            }

            // Copies the bytes, so later changes to keyBytes do not reach the configuration.
            b.a_4 = Arrays.copyOf(keyBytes, keyBytes.length);

            m config = b.a();
            j.a(config);
        } catch (Exception e) {
            SettingsManager.getInstance().putBoolean(this, this.getString(R.string.supported_device), false);
        }

    }
}
