// Stand-in for Realm's io.realm.Realm (the AAR needs Android-only native code): an in-memory
// object store that keeps the stored objects themselves in one process-wide list, and counts the
// instances handed out and not yet closed.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final List<Object> OBJECTS = new ArrayList<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final List<Object> ADDED_IN_TRANSACTION = new ArrayList<>();
    private static final Realm INSTANCE = new Realm();
    private static RealmConfiguration defaultConfiguration;
    private static int openInstances;

    private Realm() {
    }

    /** A new process starts with an empty store and no open instance. */
    public static void init(Context context) {
        synchronized (OBJECTS) {
            OBJECTS.clear();
            openInstances = 0;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration config) {
        defaultConfiguration = config;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /** Each instance handed out counts as open until it is closed. */
    public static Realm getDefaultInstance() {
        synchronized (OBJECTS) {
            openInstances++;
        }
        return INSTANCE;
    }

    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (OBJECTS) {
            return openInstances;
        }
    }

    public void close() {
        synchronized (OBJECTS) {
            if (openInstances > 0) {
                openInstances--;
            }
        }
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Write transactions of all threads run one at a time. */
    public void beginTransaction() {
        WRITE_LOCK.lock();
        ADDED_IN_TRANSACTION.clear();
    }

    public void commitTransaction() {
        ADDED_IN_TRANSACTION.clear();
        WRITE_LOCK.unlock();
    }

    public boolean isInTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    /**
     * Drops the objects added in this transaction; changed fields stay, as the store holds the
     * objects themselves.
     */
    public void cancelTransaction() {
        synchronized (OBJECTS) {
            for (Object added : ADDED_IN_TRANSACTION) {
                OBJECTS.removeIf(stored -> stored == added);
            }
        }
        ADDED_IN_TRANSACTION.clear();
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
            if (isInTransaction()) {
                ADDED_IN_TRANSACTION.add(object);
            }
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
