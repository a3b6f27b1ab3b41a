/*
 * Stand-in for Realm's io.realm.RealmResults (see Realm.java). Live: it runs its query again once
 * the Realm was written to, so it follows later transactions.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sort;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows;
    private int rowsVersion;

    RealmResults(Realm realm, Class<E> clazz, RealmQuery<E> query, String sortField, Sort sort) {
        this.realm = realm;
        this.clazz = clazz;
        this.query = query;
        this.sortField = sortField;
        this.sort = sort;
    }

    private List<E> rows() {
        if (rows == null || rowsVersion != realm.version) {
            rows = query.rows();
            if (sortField != null) {
                Collections.sort(rows, new Comparator<E>() {
                    @Override
                    public int compare(E a, E b) {
                        int order = compareValues(Realm.read(a, sortField), Realm.read(b, sortField));
                        return sort == Sort.ASCENDING ? order : -order;
                    }
                });
            }
            rowsVersion = realm.version;
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }

    public boolean deleteAllFromRealm() {
        List<E> deleted = new ArrayList<>(rows());
        realm.delete(deleted);
        return !deleted.isEmpty();
    }

    /**
     * This stub registers the listener on any thread, unlike Realm, which throws when a listener
     * is added on a thread without a Looper.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            realm.observedResults.add(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.observedResults.remove(this);
        }
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
