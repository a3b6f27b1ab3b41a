/*
 * Turns a Realm collection of Event records into ListView rows built from event_cell. Each row's
 * labels are cached in a ViewHolder on the view's tag, so recycled rows skip the lookups. A bind
 * shows the name, the venue when there is one, a time range or "All Day", and a background that
 * alternates by position. UserEvent.get is called with each event before binding, and its result
 * is not used here.
 */
package com.oblatec.DowntownOverlandPark.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.data.UserEvent;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventAdapter extends RealmBaseAdapter<Event> implements ListAdapter {

    /**
     * Used for UserEvent.get and for resolving color resources; inflation uses the parent's
     * context instead.
     */
    private Context mContext;

    public EventAdapter(Context context, OrderedRealmCollection<Event> realmResults) {
        super(realmResults);
        this.mContext = context;
    }

    private static class ViewHolder {
        LinearLayout layout;
        TextView dateLabel;
        TextView nameLabel;
        TextView locationLabel;
        ImageButton tertiaryButton;
    }

    /**
     * A ViewHolder is only created together with a fresh inflation, so every reused convertView
     * must already carry one as its tag. With no backing data the row is returned unfilled.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.event_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.dateLabel = (TextView) convertView.findViewById(R.id.event_date_text);
            viewHolder.nameLabel = (TextView) convertView.findViewById(R.id.event_name_text);
            viewHolder.locationLabel = (TextView) convertView.findViewById(R.id.event_location_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (adapterData != null) {
            final Event event = adapterData.get(position);

            UserEvent.get(mContext, event);

            viewHolder.nameLabel.setText(event.getName());
            // A null or empty venue hides the label with GONE so it takes no space; the VISIBLE
            // branch restores a recycled row that was hidden before.
            if (event.getVenue() != null && !event.getVenue().isEmpty()) {
                viewHolder.locationLabel.setVisibility(View.VISIBLE);
                viewHolder.locationLabel.setText(event.getVenue());
            } else {
                viewHolder.locationLabel.setVisibility(View.GONE);
            }

            // set background color
            int viewColor = position % 2 == 0 ? R.color.white : R.color.appLightBlue;
            viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(viewColor));

            String timeText;
            if (event.getIsAllDay()) {
                timeText = "All Day";
            } else {
                DateTime startAt = event.getStartAt();
                DateTime endAt = event.getEndAt();
                // "h:mm a" prints 19:30 as "7:30 PM". The end time is added only while it is still
                // in the future, so the label reads "7:30 PM - 9:00 PM" before the event ends and
                // "7:30 PM" after.
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm a");
                timeText = timeFormatter.print(startAt);
                if (endAt.isAfterNow()) {
                    timeText += " - " + timeFormatter.print(endAt);
                }
            }
            viewHolder.dateLabel.setText(timeText);
        }

        return convertView;
    }

}
