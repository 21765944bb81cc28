// Stand-in for Realm's io.realm.RealmModel marker interface.
package io.realm;

public interface RealmModel {
}
