// Stand-in for Realm (io.realm): the one in-memory store that every Realm instance of the process
// shares. The stored objects are the managed ones; their persisted fields are read and written by
// reflection.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Unlike Realm, which keeps objects in a database file and hands out generated proxy objects, this
 * keeps the plain model instances themselves in one list per class in static maps, so a change to
 * a stored instance is seen by every later read at once and nothing outlives the process.
 */
final class RealmStore {

    /**
     * One lock for every store call from any thread; Realm itself instead confines each instance
     * and its objects to the thread that opened it and throws on access from another thread.
     */
    static final Object LOCK = new Object();

    // What read returns when a link on the path is null.
    static final Object BROKEN_LINK = new Object();

    private static final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
    private static final Map<Class<?>, List<Field>> persistedFields = new HashMap<>();

    private RealmStore() {
    }

    /**
     * The non-static, non-transient fields without @Ignore, from the class up to RealmObject.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = persistedFields.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            persistedFields.put(clazz, fields);
        }
        return fields;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getSimpleName());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * The value at a field path such as "fromFriend.userID", or BROKEN_LINK.
     */
    static Object read(Object object, String path) {
        synchronized (LOCK) {
            Object value = object;
            for (String name : path.split("\\.")) {
                if (value == null) {
                    return BROKEN_LINK;
                }
                value = get(field(value.getClass(), name), value);
            }
            return value;
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> all(Class<E> clazz) {
        synchronized (LOCK) {
            List<RealmObject> stored = objects.get(clazz);
            // The caller gets a snapshot that objects created or deleted later do not change,
            // unlike Realm's RealmResults, which update themselves.
            return stored == null ? new ArrayList<E>() : new ArrayList<>((List<E>) stored);
        }
    }

    private static void store(RealmObject object) {
        List<RealmObject> stored = objects.get(object.getClass());
        if (stored == null) {
            stored = new ArrayList<>();
            objects.put(object.getClass(), stored);
        }
        stored.add(object);
        object.managed = true;
    }

    static <E extends RealmObject> E create(Class<E> clazz) {
        synchronized (LOCK) {
            E object = newInstance(clazz);
            store(object);
            return object;
        }
    }

    static void delete(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> stored = objects.get(object.getClass());
            if (stored == null || !removeSame(stored, object)) {
                return;
            }
            object.managed = false;
            // Links to the deleted object become null and lists drop it.
            for (List<RealmObject> list : objects.values()) {
                for (RealmObject owner : list) {
                    for (Field field : fields(owner.getClass())) {
                        Object value = get(field, owner);
                        if (value == object) {
                            set(field, owner, null);
                        } else if (value instanceof RealmList) {
                            removeSame((RealmList<?>) value, object);
                        }
                    }
                }
            }
        }
    }

    // Removes every occurrence of this very instance; true if there was one.
    private static boolean removeSame(List<?> list, Object object) {
        boolean removed = false;
        for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == object) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Stores a copy of an unmanaged object and of the unmanaged objects it links to, and returns
     * the stored one. With update, an object whose primary key is already stored gets the field
     * values copied onto the stored instance instead.
     */
    static <E extends RealmObject> E copyIn(E object, boolean update) {
        synchronized (LOCK) {
            return copyIn(object, update, new IdentityHashMap<RealmObject, RealmObject>());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyIn(E object, boolean update, Map<RealmObject, RealmObject> copies) {
        if (object == null || object.managed) {
            return object;
        }
        E target = (E) copies.get(object);
        if (target != null) {
            return target;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field primaryKey = primaryKey(clazz);
        if (primaryKey != null) {
            target = find(clazz, primaryKey, get(primaryKey, object));
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(primaryKey, object));
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        copies.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = copyIn((RealmObject) value, update, copies);
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                // A stored object's list is never null.
                RealmList<RealmObject> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        list.add(copyIn((RealmObject) element, update, copies));
                    }
                }
                value = list;
            }
            set(field, target, value);
        }
        if (isNew) {
            store(target);
        }
        return target;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E find(Class<E> clazz, Field field, Object value) {
        List<RealmObject> stored = objects.get(clazz);
        if (stored != null) {
            for (RealmObject object : stored) {
                Object v = get(field, object);
                if (v == null ? value == null : v.equals(value)) {
                    return (E) object;
                }
            }
        }
        return null;
    }

    /**
     * A detached deep copy: linked objects and list elements are copied too.
     */
    static <E extends RealmObject> E copyOut(E object) {
        synchronized (LOCK) {
            return copyOut(object, new IdentityHashMap<RealmObject, RealmObject>());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOut(E object, Map<RealmObject, RealmObject> copies) {
        if (object == null) {
            return null;
        }
        E copy = (E) copies.get(object);
        if (copy != null) {
            return copy;
        }
        copy = (E) newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = copyOut((RealmObject) value, copies);
            } else if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<>();
                for (Object element : (List<?>) value) {
                    list.add(copyOut((RealmObject) element, copies));
                }
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }
}
