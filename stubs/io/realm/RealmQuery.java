// Stand-in for Realm's io.realm.RealmQuery: equality conditions on fields (found by name through
// reflection) over the objects of one class in the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value);
    }

    /**
     * Scans the whole in-memory store in storage order and hands back the stored object itself;
     * Realm instead gives a managed object backed by its database.
     */
    public E findFirst() {
        for (Object object : Realm.storedObjects()) {
            if (matches(object)) {
                return clazz.cast(object);
            }
        }
        return null;
    }

    /**
     * Gives a plain list copied at call time, unlike Realm, whose findAll returns live
     * RealmResults that follow later writes.
     */
    public List<E> findAll() {
        List<E> result = new ArrayList<>();
        for (Object object : Realm.storedObjects()) {
            if (matches(object)) {
                result.add(clazz.cast(object));
            }
        }
        return result;
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fields.add(findField(fieldName));
        values.add(value);
        return this;
    }

    private Field findField(String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + clazz.getName());
    }

    private boolean matches(Object object) {
        if (!clazz.isInstance(object)) {
            return false;
        }
        try {
            for (int i = 0; i < fields.size(); i++) {
                Object fieldValue = fields.get(i).get(object);
                Object value = values.get(i);
                if (fieldValue == null ? value != null : !fieldValue.equals(value)) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
