package com.quavozo.utils;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.quavozo.R;
import com.quavozo.utils.crypto.AesCipher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Has no members of its own; the behaviour lives in the listeners SecretListener and
 * FeatureNamesListener.
 */
public final class RemoteValidator {

    public static final class SecretListener implements ValueEventListener {
        final Context context;

        public SecretListener(Context c) {
            this.context = c;
        }

        @Override
        public final void onDataChange(DataSnapshot dataSnapshot) {
            // A node with no value gives "null", which fails to decrypt like any bad value.
            String secret = String.valueOf(dataSnapshot.getValue());
            AesCipher.getInstance(this.context);
            // The packaged validation string is set first, so secret still has a value when decrypting
            // the remote one fails.
            AesCipher.secret = context.getString(R.string.validation);
            try {
                AesCipher.secret = AesCipher.decrypt(secret);
            } catch (Exception ignored) {
            }
            // Counted down whether or not decryption succeeded, so threads waiting on the latch are
            // released either way.
            AesCipher.latch.countDown();
        }
    }

    /**
     * Collects the string form of each child of the snapshot, still encrypted; decodeRawValues
     * decrypts them later.
     */
    public static final class FeatureNamesListener implements ValueEventListener {
        public FeatureNamesListener() {
        }

        @Override
        public final void onDataChange(DataSnapshot dataSnapshot) {
            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
            ArrayList<String> currentAppsList = new ArrayList<>();

            while (iterator.hasNext()) {
                DataSnapshot next = iterator.next();
                String current = next.getValue().toString();

                currentAppsList.add(current);
            }

            // Replaces the list instead of appending, so each callback drops earlier values; an empty
            // snapshot leaves an empty list.
            SettingsManager.getInstance().rawValues = currentAppsList;
            // Shares the latch with SecretListener; each listener counts it down once.
            AesCipher.latch.countDown();
        }
    }
}
