// Stand-in for Realm's io.realm.RealmList (obfuscated to io.realm.n): a plain list.
package io.realm;

import java.util.ArrayList;

public class n<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    /** Adds the element at the end. */
    public void a(E e) {
        add(e);
    }
}
