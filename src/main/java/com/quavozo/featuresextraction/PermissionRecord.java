package com.quavozo.featuresextraction;

import io.realm.internal.m;
import io.realm.q;
import io.realm.w;

/**
 * One stored permission name for an app; App.loadPermissionNames reads the names back.
 */
public class PermissionRecord extends q implements w
{
    private String name;
    
    /**
     * This constructor leaves name null.
     */
    public PermissionRecord() {
        if (this instanceof m) {
            ((m)this).t();
        }
    }
    
    public PermissionRecord(final String name) {
        if (this instanceof m) {
            ((m)this).t();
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
