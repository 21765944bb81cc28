// Stand-in for Realm's io.realm.RealmObject base class.
package io.realm;

public abstract class RealmObject {
}
