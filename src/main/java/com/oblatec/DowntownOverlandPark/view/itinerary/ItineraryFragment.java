/*
 * Lists the user's wishlisted events that start no earlier than five hours ago, one calendar day
 * at a time. onCreate collects the wishlisted event ids from Realm, loads the matching events
 * sorted by start time into allEvents, derives the distinct days into dates, and builds the
 * adapter for the day at selectedIndex. onCreateView then adds one date button per day, attaches
 * that adapter, and shows the empty-schedule layout when allEvents is empty. Tapping a date
 * rebuilds the adapter for that day; tapping a row opens the event's detail screen.
 */
package com.oblatec.DowntownOverlandPark.view.itinerary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.data.UserEvent;
import com.oblatec.DowntownOverlandPark.view.adapters.EventAdapter;
import com.oblatec.DowntownOverlandPark.view.event.DateButton;
import com.oblatec.DowntownOverlandPark.view.event.EventDetailFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventFragment;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ItineraryFragment extends BaseFragment {

    private LinearLayout dateLayout;
    private ListView listView;
    private EventAdapter adapter;

    /**
     * One entry per distinct day of allEvents, in start order, each set to midnight of that day;
     * indexes match dateButtons.
     */
    private List<DateTime> dates;
    List<DateButton> dateButtons;

    @Override
    public Menu getMenu() {
        return Menu.itinerary;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only rows flagged as wishlisted contribute event ids; duplicate ids just repeat a value
        // in the "in" list.
        RealmResults<UserEvent> userEvents = Realm.getDefaultInstance().where(UserEvent.class).equalTo("wishlist", true).findAll();
        List<String> wids = new ArrayList<>();
        for (UserEvent userEvent : userEvents) {
            wids.add(userEvent.getEventId());
        }

        Log.d("Event", "Found " + userEvents.size() + " User Events");
        Log.d("Event", "wids: " + wids.toString());

        String[] wIdsToSearch = wids.toArray(new String[wids.size()]);
        // Fall back to a placeholder id so the query matches nothing
        if (wIdsToSearch.length <= 0) {
            wIdsToSearch = new String[]{"none"};
        }

        // The ascending startAt sort matters because setupDates only compares each event with the
        // one before it to drop repeated days.
        allEvents = Realm.getDefaultInstance().where(Event.class).in("id", wIdsToSearch)
                .greaterThanOrEqualTo("startAt", getStartAtThresholdInSeconds()).findAllSorted("startAt");

        setupDates();
        // With no events, dates is empty and dates.get(selectedIndex) in setupAdapter would throw,
        // so the adapter wraps the empty allEvents directly.
        if (dates.size() > 0) {
            setupAdapter();
        }
        else {
            adapter = new EventAdapter(getContext(), allEvents);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LayoutInflater supportInflater = getActivity().getLayoutInflater();
        View v = supportInflater.inflate(R.layout.itinarary_fragment, container, false);

        refreshNavigation();

        boolean isSchedule = !allEvents.isEmpty();

        final LinearLayout no_sched_layout = (LinearLayout) v.findViewById(R.id.no_sched_layout);

        LinearLayout main_layout = (LinearLayout) v.findViewById(R.id.main_layout);

        Button goto_sched_button = (Button) v.findViewById(R.id.goto_sched_button);
        // This replace is not added to the back stack, so pressing back does not return to this
        // screen.
        goto_sched_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventFragment fragment = new EventFragment();

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.flContent, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            }
        });

        dateLayout = (LinearLayout) v.findViewById(R.id.date_linear_layout);
        setupDateViews();
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = adapter.getItem(position);
                // A row with no event behind it is ignored rather than opening an empty detail
                // screen.
                if (event == null) {
                    return;
                }

                Bundle args = new Bundle();
                // The detail screen reads the event id from this key; adding to the back stack
                // lets back return here.
                args.putString("Event_to_Detail", event.getId());
                Fragment fragment = new EventDetailFragment();
                fragment.setArguments(args);

                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.flContent, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // With nothing scheduled, the list and date bar are hidden and the prompt with the
        // schedule button is shown instead.
        if(isSchedule == false) {
            no_sched_layout.setVisibility(View.VISIBLE);
            main_layout.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Needs dates filled and dateLayout bound; each button shows the weekday abbreviation over
     * "MMM d" and starts selected only if its index equals selectedIndex. Buttons are separated by
     * black dividers 1dp wide, inset 30dp top and bottom, with none after the last button.
     */
    private void setupDateViews()
    {
        dateButtons = new ArrayList<>();

        for (int i = 0; i < dates.size(); i++) {
            DateButton button = new DateButton(getContext());
            DateTime date = dates.get(i);

            DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEE");
            DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM d");

            button.setPrimaryText(dayFormatter.print(date));
            button.setSecondaryText(monthFormatter.print(date));
            button.setOnClickListener(dateButtonClickListener);
            button.setSelected(selectedIndex == i);
            // The tag is how the click listener finds the button: index 0 gets 23, index 2 gets
            // 69.
            button.setTag((i + 1) * 23);
            dateButtons.add(button);
            dateLayout.addView(button);

            if (i != dates.size() - 1) {
                View dividerView = new View(getContext());
                dividerView.setBackgroundColor(getResources().getColor(R.color.black));

                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams((int) Common.convertDpToPixel(1, getContext()), ViewGroup.LayoutParams.MATCH_PARENT);

                int dpForDivider = 30;
                dividerParams.setMargins(0, (int) Common.convertDpToPixel(dpForDivider, getContext()), 0, (int) Common.convertDpToPixel(dpForDivider, getContext()));

                dividerView.setLayoutParams(dividerParams);

                dateLayout.addView(dividerView);
            }
        }
    }

    /**
     * Walks allEvents in order and adds a day only when its "MMM d, yyyy" text differs from the
     * previous event's, so two events on one day followed by one on the next yield two entries. A
     * null allEvents leaves dates empty.
     */
    private void setupDates()
    {
        dates = new ArrayList<>();

        if (allEvents == null) {
            return;
        }

        String prevDate = "";

        Log.d("Event", "setting up dates");

        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM d, yyyy");
        for (Event event : allEvents) {
            String date = dateFormatter.print(event.getStartAt());
            if (prevDate.equals(date)) {
                Log.d("Event", "Found Old Date");
                continue;
            }

            Log.d("Event", "Found new Date: " + date);

            // Parsing the formatted text back drops the time of day, giving midnight of that day.
            dates.add(dateFormatter.parseDateTime(date));
            prevDate = date;
        }
    }

    private void setupAdapter()
    {
        // Callers only reach this when dates is non-empty, and selectedIndex always comes from a
        // position in dateButtons, which has one button per entry of dates.
        DateTime date = dates.get(selectedIndex);
        DateTime today = date.withTimeAtStartOfDay();

        // The wishlisted events of that day, in seconds (millis / 1000): from midnight of the
        // selected day, included, to the next midnight, excluded.
        RealmResults<Event> events = allEvents.where().greaterThanOrEqualTo("startAt", today.getMillis() / 1000L).lessThan("startAt", date.plusDays(1).withTimeAtStartOfDay().getMillis() / 1000L).findAllSorted("startAt", Sort.ASCENDING);

        Log.d("Event", "Date: " + date + " Start time: " + today + " End Time: " + date.plusDays(1).withTimeAtStartOfDay() + "Num Events: " + events.size());

        adapter = new EventAdapter(getContext(), events);
    }

    /**
     * Position in dates and dateButtons of the day being shown; the first day is shown by default.
     */
    int selectedIndex = 0;
    View.OnClickListener dateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dateButtons == null || dateButtons.size() == 0) {
                return;
            }

            for (int i = 0; i < dateButtons.size(); i++) {
                DateButton button = dateButtons.get(i);

                // Marks only the clicked button as selected and records its position as the day to
                // show.
                if (button.getTag() == v.getTag()) {
                    button.setSelected(true);
                    selectedIndex = i;
                }
                else {
                    button.setSelected(false);
                }
            }

            if (dates.size() > 0) {
                setupAdapter();
            }
            else {
                adapter = new EventAdapter(getContext(), allEvents);
            }

            // setupAdapter builds a new adapter instead of updating the old one, so the list must
            // be pointed at it again.
            listView.setAdapter(adapter);
        }
    };

    /**
     * Start times are stored in seconds, so millis are divided by 1000; an event that started four
     * hours ago still passes, one that started six hours ago does not.
     */
    private long getStartAtThresholdInSeconds() {
        return DateTime.now().minusHours(5).getMillis() / 1000L;
    }

    /**
     * Filled once in onCreate; read by setupDates, setupAdapter, the empty-schedule check and the
     * date click fallback.
     */
    private RealmResults<Event> allEvents;

}
