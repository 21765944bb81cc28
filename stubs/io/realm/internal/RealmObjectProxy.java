// Stand-in for Realm's io.realm.internal.RealmObjectProxy: the hook that model constructors call on
// proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
