/*
 * Lists upcoming events under a row of DateButtons, one for each distinct day. onCreate loads
 * every event from the start of today onward, sorted by startAt, and derives the day list from it.
 * It then builds the adapter for the selected day, or for all loaded events when there are no
 * days. onCreateView creates the buttons and the list. Tapping a day reselects it and rebuilds the
 * adapter, and tapping an event opens EventDetailFragment on the back stack.
 */
package com.oblatec.DowntownOverlandPark.view.event;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.view.adapters.EventAdapter;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventFragment extends BaseFragment {

    /**
     * Parallel to dates: index i in both refers to the same day.
     */
    List<DateButton> dateButtons;
    private ListView listView;
    private LinearLayout dateLayout;

    private List<DateTime> dates;
    private RealmResults<Event> allEvents;
    private EventAdapter adapter;

    View.OnClickListener dateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dateButtons == null || dateButtons.size() == 0) {
                return;
            }

            for (int i = 0; i < dateButtons.size(); i++) {
                DateButton dateButton = dateButtons.get(i);
                // The tapped button is matched by the tag that setupDateViews gave it, and its
                // position becomes selectedIndex.
                if (dateButton.getTag() == v.getTag()) {
                    dateButton.setSelected(true);
                    selectedIndex = i;
                } else {
                    dateButton.setSelected(false);
                }
            }
            // Rebuilding the adapter and then setting it again is what makes the list show only
            // the newly selected day.
            if (dates.size() > 0) {
                setupAdapter();
            } else {
                adapter = new EventAdapter(getContext(), allEvents);
            }
            listView.setAdapter(adapter);
        }
    };

    /**
     * Index into dates and dateButtons, 0 being the earliest day. It lives on the fragment, so
     * after returning from the detail screen setupDateViews marks the same day again.
     */
    int selectedIndex = 0;

    @Override
    public Menu getMenu() {
        return Menu.event;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Realm mRealm = Realm.getDefaultInstance();
        // Threshold and startAt are in seconds; an event starting exactly at midnight today is in.
        allEvents = mRealm.where(Event.class).greaterThanOrEqualTo("startAt", getStartAtThresholdInSeconds()).findAllSorted("startAt", Sort.ASCENDING);
        setupDates();
        if (dates.size() > 0) {
            setupAdapter();
        } else {
            adapter = new EventAdapter(getContext(), allEvents);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.event_fragment, container, false);
        refreshNavigation();

        dateLayout = (LinearLayout) view.findViewById(R.id.date_linear_layout);
        // dateLayout must be found first, because setupDateViews adds each button to it.
        setupDateViews();

        listView = (ListView) view.findViewById(R.id.listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem can give null, so a tap on such a row does nothing.
                Event event = adapter.getItem(position);
                if (event == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("Event_to_Detail", event.getId());
                EventDetailFragment eventDetailFragment = new EventDetailFragment();
                eventDetailFragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replacing with addToBackStack keeps this fragment, so back rebuilds its view
                // here with the same selected day.
                fragmentTransaction.replace(R.id.flContent, eventDetailFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    private void setupDateViews() {
        dateButtons = new ArrayList<>();

        for (int i = 0; i < dates.size(); i++) {
            DateButton button = new DateButton(getContext());
            DateTime date = dates.get(i);

            DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEE");
            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM d");

            String dayFormatted = dayFormatter.print(date);
            String dateFormatted = dateFormatter.print(date);

            button.setPrimaryText(dayFormatted);
            button.setSecondaryText(dateFormatted);
            button.setOnClickListener(dateButtonClickListener);
            // Only the button at selectedIndex starts selected; all others are cleared, overriding
            // DateButton's selected default.
            button.setSelected(selectedIndex == i);
            // 23 times (i + 1) gives each index its own tag: i = 0 gives 23 and i = 2 gives 69.
            button.setTag(23 * (i + 1));
            dateButtons.add(button);
            dateLayout.addView(button);
        }
    }

    private void setupDates() {
        dates = new ArrayList<>();

        if (allEvents == null) {
            return;
        }

        String previousDate = "";

        Log.d("Event", "setting up dates");

        // Printing with this day-only pattern and parsing the result back drops the time of day,
        // so an evening event maps to midnight at the start of its day in the default zone.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM d, yyyy");

        for (Event event : allEvents) {
            String eventDate = formatter.print(event.getStartAt());

            // Only the previous day is compared, which finds every distinct day only because
            // allEvents is sorted by startAt, so events of one day sit next to each other.
            if (!previousDate.equals(eventDate)) {
                Log.d("Event", "Found new Date: " + eventDate);
                dates.add(formatter.parseDateTime(eventDate));
                previousDate = eventDate;
            } else {
                Log.d("Event", "Found Old Date");
            }
        }
    }

    private void setupAdapter() {
        // selectedIndex must be below dates.size(); both callers call this only when dates is not
        // empty.
        DateTime selectedDate = dates.get(selectedIndex);


        // Bounds are in seconds, from the start of the chosen day (included) to the start of the
        // next (excluded).
        RealmResults<Event> filteredEvents = Realm.getDefaultInstance().where(Event.class)
                .greaterThanOrEqualTo("startAt", selectedDate.withTimeAtStartOfDay().getMillis() / 1000)
                .lessThan("startAt", selectedDate.plusDays(1).withTimeAtStartOfDay().getMillis() / 1000).
                        findAllSorted("startAt", Sort.ASCENDING);
        Log.d("Event",
                "Date: " + selectedDate +
                        " Start time: " + selectedDate.withTimeAtStartOfDay() +
                        " End Time: " + selectedDate.plusDays(1).withTimeAtStartOfDay() +
                        "Num Events: " + filteredEvents.size());



        // The adapter shows only the chosen day's events; the list gets it when the caller next
        // calls setAdapter.
        adapter = new EventAdapter(getContext(), filteredEvents);
    }

    private long getStartAtThresholdInSeconds()
    {
        // Milliseconds are divided by 1000 to match the units of the startAt field used in the
        // query.
        return Common.startOfDay(new Date()).getTime() / 1000;
    }
}
