/*
 * Shows MenuSlide records in a RecyclerView through a Realm-backed adapter base class, inflating
 * menu_slide_cell for each holder and setting each row's title. A tap on a row calls the listener
 * given at construction with the record bound to that row.
 */
package com.oblatec.DowntownOverlandPark.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.data.MenuSlide;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class MenuSlideRealmAdapter extends RealmBasedRecyclerViewAdapter<MenuSlide, MenuSlideRealmAdapter.ViewHolder> {

    public static class ViewHolder extends RealmViewHolder {

        public TextView headerTxt;
        public TextView copyTxt;

        /**
         * The container must be the FrameLayout root of menu_slide_cell; only the header text view
         * is looked up.
         */
        public ViewHolder(FrameLayout container) {
            super(container);
            this.headerTxt = (TextView) container.findViewById(R.id.header_txt);
        }
    }

    Context mContext;

    public interface OnItemClickListener {
        void onItemClick(MenuSlide item);
    }

    private final OnItemClickListener listener;

    /**
     * Automatically update the items in the RecyclerView, when changes to the Realm occur.
     *
     * @param realmResults the items
     */
    public MenuSlideRealmAdapter(Context context, RealmResults<MenuSlide> realmResults, OnItemClickListener listener) {
        // Per the Javadoc, the list follows Realm changes; the two boolean flags are passed
        // unchanged to the base class.
        super(context, realmResults, true, true);
        this.listener = listener;
        this.mContext = context;
    }

    public Context getContext(){
        return mContext;
    }

    @Override
    public MenuSlideRealmAdapter.ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.menu_slide_cell, viewGroup, false);
        // The cast throws ClassCastException if menu_slide_cell's root is not a FrameLayout.
        return new ViewHolder((FrameLayout) v);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder holder, int position) {
        final MenuSlide item = realmResults.get(position);

        holder.headerTxt.setText(item.getTitle());
        // Each bind replaces the row's click listener with one that captures the item fetched for
        // this position.
        holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }
}
