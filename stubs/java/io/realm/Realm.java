// Stand-in for Realm (io.realm): a handle on the in-memory object store that the whole process
// shares (RealmStore). Changes go into the store as they are made; a transaction only marks where
// the callers write, and nothing is rolled back.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    private boolean closed;

    /**
     * The store lives in memory, so there is no file to set up.
     */
    public static void init(Context context) {
    }

    /**
     * The store starts empty in every process, so there is never an older schema for the
     * configuration's version and migration to apply to.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Stores a copy of the object, and of the unmanaged objects it links to, and returns the stored
     * one. An already stored object comes back as it is.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return RealmStore.copyIn(object, false);
    }

    /**
     * As copyToRealm, but an object whose primary key value is already stored updates that stored
     * instance, which is returned.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return RealmStore.copyIn(object, true);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return RealmStore.create(clazz);
    }

    /**
     * A detached deep copy that later changes to the store do not touch.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return RealmStore.copyOut(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(RealmStore.copyOut(object));
        }
        return copies;
    }
}
