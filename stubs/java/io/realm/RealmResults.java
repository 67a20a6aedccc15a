// Stand-in for Realm (io.realm): the live result list of a query.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Live like the library's results: every read runs the query again, so objects stored, changed or
 * deleted later show up here. A for-each loop walks a snapshot, so deleting inside it skips nothing.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private List<E> evaluate() {
        synchronized (RealmStore.LOCK) {
            List<E> list = query.matches();
            if (sortField != null) {
                // Stable, with nulls first in ascending order.
                Comparator<E> comparator = new Comparator<E>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public int compare(E a, E b) {
                        Comparable<Object> va = (Comparable<Object>) sortValue(a);
                        Comparable<Object> vb = (Comparable<Object>) sortValue(b);
                        if (va == null || vb == null) {
                            return va == vb ? 0 : (va == null ? -1 : 1);
                        }
                        return va.compareTo(vb);
                    }
                };
                Collections.sort(list, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
            }
            return list;
        }
    }

    private Object sortValue(E object) {
        Object value = RealmStore.read(object, sortField);
        return value == RealmStore.BROKEN_LINK ? null : value;
    }

    @Override
    public E get(int index) {
        return evaluate().get(index);
    }

    @Override
    public int size() {
        return evaluate().size();
    }

    @Override
    public int indexOf(Object object) {
        return evaluate().indexOf(object);
    }

    @Override
    public Iterator<E> iterator() {
        return evaluate().iterator();
    }

    /**
     * A query over the current contents of these results.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(this);
    }

    public E first() {
        return get(0);
    }

    public E last() {
        List<E> list = evaluate();
        return list.get(list.size() - 1);
    }
}
