/*
 * Lists Help records in a ListView, showing only each record's question in a help_cell row. The
 * row's TextView is cached in a ViewHolder on the view's tag, and rows alternate white and light
 * blue by position.
 */
package com.oblatec.DowntownOverlandPark.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.data.Help;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class HelpAdapter extends RealmBaseAdapter<Help> implements ListAdapter {

    private Context context;

    public HelpAdapter(Context context, OrderedRealmCollection<Help> realmResults) {
        super(realmResults);
        this.context = context;
    }

    private static class ViewHolder {
        TextView helpTextView;
    }

    /**
     * Reuses convertView and its tagged ViewHolder when one is supplied; otherwise it inflates
     * help_cell without attaching it, since the ListView attaches the returned view itself.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.help_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.helpTextView = (TextView) convertView.findViewById(R.id.help_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // set background color
        int viewColor = position % 2 == 0 ? R.color.white : R.color.appLightBlue;
        // The color goes on the row view before the data check, so even an unfilled row gets it:
        // position 0 is white and position 1 light blue.
        convertView.setBackgroundColor(context.getResources().getColor(viewColor));

        if (adapterData != null) {
            Help help = adapterData.get(position);
            viewHolder.helpTextView.setText(help.getQuestion());
        }

        return convertView;
    }

}
