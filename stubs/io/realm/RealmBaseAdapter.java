/*
 * Stand-in for io.realm.RealmBaseAdapter of Realm's Android adapters (see Realm.java): a
 * ListAdapter over a Realm collection that redraws when live results change.
 */
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {
    protected OrderedRealmCollection<T> adapterData;

    private final RealmChangeListener<RealmResults<T>> listener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> results) {
            notifyDataSetChanged();
        }
    };

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        this.adapterData = data;
        observe(data, true);
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    /** Null past the end of the data. */
    @Override
    public T getItem(int position) {
        return adapterData == null || position >= adapterData.size() ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        observe(adapterData, false);
        adapterData = data;
        observe(data, true);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void observe(OrderedRealmCollection<T> data, boolean start) {
        // Only RealmResults are watched here; other collections are shown without redraws, unlike
        // Realm's adapter, which also listens to a RealmList and throws for other types.
        if (data instanceof RealmResults) {
            if (start) {
                ((RealmResults<T>) data).addChangeListener(listener);
            } else {
                ((RealmResults<T>) data).removeChangeListener(listener);
            }
        }
    }
}
