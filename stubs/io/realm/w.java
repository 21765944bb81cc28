// Stand-in for Realm's generated proxy interface of PermissionRecord (obfuscated to io.realm.w).
package io.realm;

public interface w {
    String getName();

    void setName(String name);
}
