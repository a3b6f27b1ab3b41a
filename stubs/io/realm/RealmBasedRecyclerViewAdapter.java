/*
 * Stand-in for io.realm.RealmBasedRecyclerViewAdapter of the Realm RecyclerView adapter (see
 * Realm.java): a RecyclerView adapter over live results.
 */
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RealmBasedRecyclerViewAdapter<T extends RealmObject, VH extends RealmViewHolder> extends RecyclerView.Adapter<VH> {
    protected RealmResults<T> realmResults;

    /**
     * Context and animateResults go unused here, so every change calls notifyDataSetChanged,
     * whereas the library animates item changes when animateResults is set.
     */
    public RealmBasedRecyclerViewAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate, boolean animateResults) {
        this.realmResults = realmResults;
        if (automaticUpdate) {
            realmResults.addChangeListener(new RealmChangeListener<RealmResults<T>>() {
                @Override
                public void onChange(RealmResults<T> results) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public abstract VH onCreateRealmViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindRealmViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateRealmViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindRealmViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return realmResults.size();
    }
}
