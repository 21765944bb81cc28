/*
 * Holds a string list in a public field, keeping the given reference.
 */
package com.quavozo.utils;

import java.util.List;

public final class ItemList {

    public List<String> items;

    public ItemList(List<String> items) {
        this.items = items;
    }
}
