// Stand-in for Realm's configuration class (io.realm.RealmConfiguration, obfuscated to io.realm.m)
// and its builder; it keeps the encryption key, which the in-memory store does not need.
package io.realm;

public class m {
    private final byte[] encryptionKey;

    m(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public static class a {
        /** The encryption key. */
        public byte[] a_4;

        /** Builds the configuration. */
        public m a() {
            return new m(a_4);
        }
    }
}
