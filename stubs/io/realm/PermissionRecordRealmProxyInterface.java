// Stand-in for Realm's generated proxy interface of PermissionRecord (io.realm.PermissionRecordRealmProxyInterface).
package io.realm;

public interface PermissionRecordRealmProxyInterface {
    String getName();

    void setName(String name);
}
