// Stand-in for Realm (io.realm): a list field of a stored object.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    /**
     * Deletes every element from the store and empties the list.
     */
    public void deleteAllFromRealm() {
        for (E element : new ArrayList<>(this)) {
            RealmStore.delete(element);
        }
        clear();
    }

    /**
     * The first element; throws IndexOutOfBoundsException on an empty list, as Realm does.
     */
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }
}
