/*
 * Stand-in for Realm's Java database (io.realm), which is served only with Android native
 * libraries that don't load on this JVM, and at versions without the findAllSorted the app calls.
 * An in-memory store of RealmObjects with just the calls the app makes; each Realm.init starts it
 * empty, as a fresh process would.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Realm defaultInstance;
    /** Each model class's stored fields, found once. */
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /** Rows of each class, by primary key (or by the object itself where the class has none). */
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    final List<RealmResults<?>> observedResults = new ArrayList<>();
    /** Bumped by every write; live results recompute when it moved. */
    int version;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    public void beginTransaction() {
        version++;
    }

    /** Change listeners run after each committed transaction: results' first, then the Realm's. */
    public void commitTransaction() {
        version++;
        for (RealmResults<?> results : new ArrayList<>(observedResults)) {
            results.notifyListeners();
        }
        for (RealmChangeListener<Realm> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    /** Stores a copy of the object, or updates in place the stored row with its primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
        version++;
        LinkedHashMap<Object, RealmObject> table = table(object.getClass());
        Object id = read(object, key);
        @SuppressWarnings("unchecked")
        E stored = (E) table.get(id);
        if (stored == null) {
            stored = copyFromRealm(object);
            table.put(id, stored);
        } else {
            copyFields(object, stored);
        }
        return stored;
    }

    /** An unmanaged copy that later writes don't change. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    List<RealmObject> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz).values());
    }

    void delete(List<? extends RealmObject> objects) {
        version++;
        for (RealmObject object : objects) {
            table(object.getClass()).values().remove(object);
            object.deleted = true;
        }
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from.getClass())) {
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The model's stored fields: those of its classes below RealmObject, static and transient left out. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Object read(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(object, field);
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no field " + fieldName);
    }

    private static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
