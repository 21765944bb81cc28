// Stand-in for Realm's io.realm.internal.RealmObjectProxy (obfuscated to io.realm.internal.m):
// the hook that model constructors call on proxies.
package io.realm.internal;

public interface m {
    void t();
}
