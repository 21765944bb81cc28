package com.quavozo.utils;

import android.content.Context;

import com.google.firebase.database.a;
import com.google.firebase.database.i;
import com.quavozo.R;
import com.quavozo.utils.crypto.AesCipher;

public final class RemoteValidator$1 implements i {
    final Context context;

    public RemoteValidator$1(Context c) {
        this.context = c;
    }

    @Override
    public final void a(a dataSnapshot) {
        // A node with no value gives "null", which fails to decrypt like any bad value.
        String secret = String.valueOf(dataSnapshot.a());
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
