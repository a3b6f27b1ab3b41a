/*
 * Stand-in for Realm's io.realm.RealmQuery (see Realm.java): conditions on the models' fields,
 * read by name.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmResults<E> base;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
    }

    /**
     * Field names are not checked when a condition is added; they are only read by name once rows
     * runs, unlike Realm, which rejects an unknown field name as soon as the condition is added.
     */
    private RealmQuery<E> add(String fieldName, Condition condition) {
        fieldNames.add(fieldName);
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final Object value) {
        return add(fieldName, new Condition() {
            public boolean matches(Object field) {
                return same(field, value);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, final Object value) {
        return add(fieldName, new Condition() {
            public boolean matches(Object field) {
                return !same(field, value);
            }
        });
    }

    public RealmQuery<E> beginsWith(String fieldName, final String prefix) {
        return add(fieldName, new Condition() {
            public boolean matches(Object field) {
                return field != null && ((String) field).startsWith(prefix);
            }
        });
    }

    public RealmQuery<E> in(String fieldName, final String[] values) {
        return add(fieldName, new Condition() {
            public boolean matches(Object field) {
                return Arrays.asList(values).contains(field);
            }
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            public boolean matches(Object field) {
                return ((Number) field).longValue() >= value;
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            public boolean matches(Object field) {
                return ((Number) field).longValue() < value;
            }
        });
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, copy(), null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sort) {
        return new RealmResults<>(realm, clazz, copy(), fieldName, sort);
    }

    private RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz, base);
        copy.fieldNames.addAll(fieldNames);
        copy.conditions.addAll(conditions);
        return copy;
    }

    /** The rows that meet every condition, in stored order. */
    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (Object row : base != null ? new ArrayList<Object>(base) : realm.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < conditions.size() && matches; i++) {
                matches = conditions.get(i).matches(Realm.read(row, fieldNames.get(i)));
            }
            if (matches) {
                rows.add((E) row);
            }
        }
        return rows;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
