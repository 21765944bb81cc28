// Stand-in for Realm's io.realm.Realm (the AAR needs Android-only native code): an in-memory
// object store that keeps the stored objects themselves in one process-wide list.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final List<Object> OBJECTS = new ArrayList<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final Realm INSTANCE = new Realm();
    private static m defaultConfiguration;

    private Realm() {
    }

    /** A new process starts with an empty store. */
    public static void init(Context context) {
        synchronized (OBJECTS) {
            OBJECTS.clear();
        }
    }

    public static void setDefaultConfiguration(m config) {
        defaultConfiguration = config;
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Write transactions of all threads run one at a time. */
    public void beginTransaction() {
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        WRITE_LOCK.unlock();
    }

    public <E> E copyToRealm(E object) {
        synchronized (OBJECTS) {
            for (Object stored : OBJECTS) {
                if (stored == object) {
                    return object;
                }
            }
            OBJECTS.add(object);
        }
        return object;
    }

    /** A copy of the stored objects, in the order they were stored. */
    static List<Object> storedObjects() {
        synchronized (OBJECTS) {
            return new ArrayList<>(OBJECTS);
        }
    }
}
