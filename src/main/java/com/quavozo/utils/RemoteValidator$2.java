package com.quavozo.utils;

import com.google.android.gms.c.ed;
import com.google.firebase.database.a;
import com.google.firebase.database.a$1;
import com.google.firebase.database.i;
import com.quavozo.utils.crypto.AesCipher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collects the string form of each child of the snapshot, still encrypted; decodeRawValues
 * decrypts them later.
 */
public final class RemoteValidator$2 implements i {
    public RemoteValidator$2() {
    }

    @Override
    public final void a(a dataSnapshot) {
        Iterator<ed> nodeIterator = dataSnapshot.a.iterator();
        Iterator<a> iterator = new a$1(dataSnapshot, nodeIterator).iterator();
        ArrayList<String> currentAppsList = new ArrayList<>();

        while (iterator.hasNext()) {
            a next = iterator.next();
            String current = next.a().toString();

            currentAppsList.add(current);
        }

        // Replaces the list instead of appending, so each callback drops earlier values; an empty
        // snapshot leaves an empty list.
        SettingsManager.getInstance().rawValues = currentAppsList;
        // Shares the latch with RemoteValidator$1; each listener counts it down once.
        AesCipher.latch.countDown();
    }
}
