/*
 * Realm-stored holder for one permission name; App creates one per PERMISSION feature and reads
 * the names back in loadPermissionNames.
 */
package com.quavozo.featuresextraction;

import io.realm.PermissionRecordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class PermissionRecord extends RealmObject implements PermissionRecordRealmProxyInterface
{
    private String name;
    
    /**
     * Realm needs this no-argument constructor to create instances itself.
     */
    public PermissionRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }
    
    /**
     * Holds the permission string as collected from the APK.
     */
    public PermissionRecord(final String name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        this.setName(name);
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public void setName(final String s) {
        this.name = s;
    }
}
