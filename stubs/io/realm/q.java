// Stand-in for Realm's io.realm.RealmObject base class (obfuscated to io.realm.q).
package io.realm;

public abstract class q {
}
