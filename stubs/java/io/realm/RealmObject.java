// Stand-in for Realm (io.realm): base class of the stored model classes.
package io.realm;

public abstract class RealmObject {

    // True while this instance is one of the objects held by the store.
    boolean managed;

    /**
     * Removes this object from the store. Links to it become null and lists drop it.
     */
    public final void deleteFromRealm() {
        RealmStore.delete(this);
    }
}
