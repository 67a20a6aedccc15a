// Stand-in for Realm (io.realm): a query over the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Field names may be link paths such as "fromFriend.userID". An object whose path runs through a
 * null link matches no condition.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Class<E> clazz;
    private final RealmResults<E> source;
    private final List<String> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        this.source = null;
    }

    RealmQuery(RealmResults<E> source) {
        this.clazz = null;
        this.source = source;
    }

    private RealmQuery<E> add(String field, Condition condition) {
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    /**
     * Any value is taken here, and one whose type differs from the field's just fails to match,
     * unlike Realm, whose typed overloads throw IllegalArgumentException on a field type mismatch.
     */
    public RealmQuery<E> equalTo(String field, final Object value) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object v) {
                return sameValue(v, value);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String field, final Object value) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object v) {
                return !sameValue(v, value);
            }
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object v) {
                return v != null;
            }
        });
    }

    // Numbers compare by value, so an int argument matches a long field.
    private static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            // For example, equalTo("id", 5) matches a stored 5L, since both compare by longValue.
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    List<E> matches() {
        synchronized (RealmStore.LOCK) {
            List<E> candidates = source != null ? new ArrayList<>(source) : RealmStore.all(clazz);
            List<E> result = new ArrayList<>();
            for (E object : candidates) {
                boolean matched = true;
                for (int i = 0; i < conditions.size() && matched; i++) {
                    Object value = RealmStore.read(object, fields.get(i));
                    matched = value != RealmStore.BROKEN_LINK && conditions.get(i).matches(value);
                }
                if (matched) {
                    result.add(object);
                }
            }
            return result;
        }
    }

    public E findFirst() {
        List<E> result = matches();
        return result.isEmpty() ? null : result.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public RealmResults<E> findAllSorted(String field, Sort sortOrder) {
        return new RealmResults<>(this, field, sortOrder);
    }

    public long count() {
        return matches().size();
    }
}
