// Stand-in for Realm's configuration class (io.realm.RealmConfiguration) and its builder; it keeps
// the encryption key, which the in-memory store does not need.
package io.realm;

public class RealmConfiguration {
    private final byte[] encryptionKey;

    RealmConfiguration(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public static class Builder {
        /** The encryption key. */
        public byte[] key;

        /** Builds the configuration. */
        public RealmConfiguration build() {
            return new RealmConfiguration(key);
        }
    }
}
