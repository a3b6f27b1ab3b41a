/*
 * Shows one Event from the default Realm. In onCreate it is looked up by an exact id from the
 * arguments, or by an id prefix from a second argument key when the first is absent. onCreateView
 * then renders the name, the formatted start time, the address (hidden when empty), the HTML
 * "about" text with tappable links and a photo loaded with Picasso. Below them sit four footer
 * buttons that each open one of the event's links. Every link opens through an ACTION_VIEW intent.
 */
package com.oblatec.DowntownOverlandPark.view.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.interfaces.SpannableTextClickListener;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.data.UserEvent;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventDetailFragment extends BaseFragment {

    Event event;
    UserEvent userEvent;

    @Override
    public Menu getMenu() {
        return Menu.eventDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Two argument keys reach this screen; EventFragment sends the exact id under this one.
        String eventId = bundle.getString("Event_to_Detail");
        String mainActivityEventId = bundle.getString("MainAcitivity_To_Detail");
        if (eventId != null) {
            Realm mRealm = Realm.getDefaultInstance();
            event = mRealm.where(Event.class).equalTo("id", eventId).findFirst();
        } else {
            Realm mRealm = Realm.getDefaultInstance();
            // Takes the first event whose id begins with the given string, in whatever order Realm
            // returns matches.
            event = mRealm.where(Event.class).beginsWith("id", mainActivityEventId).findFirst();
        }
        userEvent = UserEvent.get(getContext(), event);

        // The detail view is recorded with the event's id and name once per fragment creation, not
        // on each view rebuild.
        Common.trackEvent(getContext(), "event_detail", event.getId(), event.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.event_detail_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        TextView eventName = (TextView) view.findViewById(R.id.event_name_text);
        TextView eventDate = (TextView) view.findViewById(R.id.event_date_text);
        TextView eventLocation = (TextView) view.findViewById(R.id.event_location_text);
        TextView eventAbout = (TextView) view.findViewById(R.id.event_about_text);

        // HTML collapses plain newlines, so each one becomes a break tag first; "A\nB" is shown on
        // two lines instead of "A B".
        SpannableString spannedAbout = new SpannableString(Html.fromHtml(event.getAbout().replace("\n", "<br />")));
        eventAbout.setText(Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
            @Override
            public void onClick(View widget, String url) {
                if (!url.startsWith("dtop://") && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("tel:") && !url.startsWith("mailto:")) {
                    url = "http://" + url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                EventDetailFragment.this.getContext().startActivity(i);
            }
        }, spannedAbout));
        // Without LinkMovementMethod the TextView passes no taps to its clickable spans.
        eventAbout.setMovementMethod(LinkMovementMethod.getInstance());

        // Full weekday name, short month, day of month, then 12-hour time with an AM/PM marker.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("EEEE MMM d h:mm a");

        eventName.setText(event.getName());
        eventDate.setText(formatter.print(event.getStartAt()));
        if (event.getAddress() == null || event.getAddress().isEmpty()) {
            eventLocation.setVisibility(View.GONE);
        } else {
            eventLocation.setVisibility(View.VISIBLE);
            eventLocation.setText(event.getAddress());
        }
        // An empty photo url skips loading and leaves the layout's own image in place; fit() sizes
        // the picture to the ImageView.
        if (!event.getPhotoUrl().isEmpty()) {
            ImageView image = (ImageView) view.findViewById(R.id.image_view);
            Picasso.with(getContext()).load(event.getPhotoUrl()).fit().into(image);
        }
        // Parallel arrays: button i opens strings[i], so the order of the buttons and the order of
        // the urls must match.
        ImageButton[] buttons = new ImageButton[4];
        buttons[0] = (ImageButton) view.findViewById(R.id.foot_facebook);
        buttons[1] = (ImageButton) view.findViewById(R.id.foot_twitter);
        buttons[2] = (ImageButton) view.findViewById(R.id.foot_instagram);
        buttons[3] = (ImageButton) view.findViewById(R.id.foot_link);

        String[] strings = new String[4];
        strings[0] = event.getFbUrl();
        strings[1] = event.getTwUrl();
        strings[2] = event.getInUrl();
        strings[3] = event.getSiteUrl();
        for (int i = 0; i < buttons.length; i++) {
            // A final copy for each index, so every listener keeps its own url.
            final String url = strings[i];
            if (url.isEmpty()) {
                // Alpha 0 hides the icon but keeps its space in the row, and disabling the button
                // stops taps, so the listener attached below never fires for an empty url.
                buttons[i].setImageAlpha(0);
                buttons[i].setEnabled(false);
            }
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is recorded with the event id and the url before leaving the app.
                    Common.trackShare(getContext(), "social", event.getId(), url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(i);
                }
            });
        }
        return view;
    }

}
