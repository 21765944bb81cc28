// Stand-in for Realm's io.realm.RealmModel marker interface (obfuscated to io.realm.a_2).
package io.realm;

public interface a_2 {
}
