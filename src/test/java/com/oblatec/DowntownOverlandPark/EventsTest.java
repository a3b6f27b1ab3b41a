/*
 * Tests the event list, event detail and itinerary against backend data whose dates the base class
 * moves. After that move, events 0 and 1 fall tomorrow, from 18:00 to 21:00 and from 21:00 to
 * 23:00, and event 2 falls the day after, from 10:00 to 16:00. dateButtons collects the DateButton
 * children of the date row, names reads Event names from the list adapter, and day formats epoch
 * seconds in the app's zone with a US locale. Setting MainActivity.loadClass, and loadID for a
 * detail, before launch makes the app open straight on that screen.
 */
package com.oblatec.DowntownOverlandPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.view.event.DateButton;
import com.oblatec.DowntownOverlandPark.view.event.EventDetailFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventFragment;
import com.oblatec.DowntownOverlandPark.view.itinerary.ItineraryFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import io.realm.Realm;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTest {

    private static List<DateButton> dateButtons(MainActivity activity) {
        ViewGroup dates = (ViewGroup) activity.findViewById(R.id.date_linear_layout);
        List<DateButton> buttons = new ArrayList<>();
        for (int i = 0; i < dates.getChildCount(); i++) {
            if (dates.getChildAt(i) instanceof DateButton) {
                buttons.add((DateButton) dates.getChildAt(i));
            }
        }
        return buttons;
    }

    /** The names in the list, top to bottom. */
    private static List<String> names(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Event) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Same zone as at(), so each expected label matches the day the test placed the event on.
     */
    private static String day(long seconds, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(seconds).atZone(ZONE));
    }

    /**
     * With events on two days, the date row holds two buttons, and the first day is selected at
     * launch.
     */
    @Test
    public void eventsShowOneButtonADayAndTheChosenDaysEvents() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.calendar_button).performClick();
        shown(activity);

        List<DateButton> buttons = dateButtons(activity);
        assertEquals(2, buttons.size());
        // The first button's secondary text is tomorrow's date, for example "Mar 5", and the first
        // day's list runs in start order.
        assertEquals(day(at(1, 0), "MMM d"), buttons.get(0).getSecondaryText());
        assertTrue(buttons.get(0).isSelected());
        assertEquals("[Winter Concert, Art Walk]", names(activity).toString());

        // Choosing the second day deselects the first and lists only that day's event.
        buttons.get(1).performClick();
        assertFalse(buttons.get(0).isSelected());
        assertEquals("[Farmers Market]", names(activity).toString());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        shown(activity);
        // The 10:00 to 16:00 event is labelled "All Day".
        assertEquals("All Day", ((TextView) list.getChildAt(0).findViewById(R.id.event_date_text)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        EventDetailFragment detail = (EventDetailFragment) shown(activity);
        // Tapping the row opens the detail, which gets the event id as its Event_to_Detail
        // argument.
        assertEquals("e7e000000000000000000003", detail.getArguments().getString("Event_to_Detail"));
    }

    @Test
    public void eventDaysRunFromMidnightToMidnightFromTodayOn() throws Exception {
        List<JsonObject> events = backend.rows("event");
        setStart(events.get(0), at(1, 0) - 60, at(1, 1));
        setStart(events.get(1), at(1, 0) + 60, at(1, 1));
        setStart(events.get(2), at(0, 0) - 3600, at(0, 1));
        MainActivity.loadClass = EventFragment.class;
        MainActivity activity = launch();
        shown(activity);

        List<DateButton> buttons = dateButtons(activity);
        assertEquals(2, buttons.size());
        assertEquals(day(at(0, 0), "EEE"), buttons.get(0).getPrimaryText());
        assertEquals("[Winter Concert]", names(activity).toString());
        buttons.get(1).performClick();
        assertEquals("[Art Walk]", names(activity).toString());
    }

    @Test
    public void eventDetailShowsTheEventWithItsLinks() throws Exception {
        MainActivity.loadClass = EventDetailFragment.class;
        // The id of the event named Winter Concert, which the base class placed tomorrow from
        // 18:00.
        MainActivity.loadID = "e7e000000000000000000001";
        MainActivity activity = launch();
        shown(activity);
        View view = activity.getWindow().getDecorView();
        assertEquals("Winter Concert", ((TextView) view.findViewById(R.id.event_name_text)).getText().toString());
        // The date text is the start time in full, for example "Thursday Mar 5 6:00 PM".
        assertEquals(day(at(1, 18), "EEEE MMM d h:mm a"), ((TextView) view.findViewById(R.id.event_date_text)).getText().toString());
        assertEquals("7900 Santa Fe Dr", ((TextView) view.findViewById(R.id.event_location_text)).getText().toString());

        // The first link in the about text opens its url.
        tapLink((TextView) view.findViewById(R.id.event_about_text));
        assertEquals("https://tickets.example/", startedUrl(activity));
        // These two footer buttons are disabled and fully transparent; the other two open the
        // event's urls.
        for (int id : new int[]{R.id.foot_twitter, R.id.foot_instagram}) {
            assertFalse(view.findViewById(id).isEnabled());
            assertEquals(0, ((ImageButton) view.findViewById(id)).getImageAlpha());
        }
        view.findViewById(R.id.foot_facebook).performClick();
        assertEquals("https://facebook.example/concert", startedUrl(activity));
        view.findViewById(R.id.foot_link).performClick();
        assertEquals("https://downtownop.example/concert", startedUrl(activity));
    }

    @Test
    public void itineraryListsWishlistedEventsOrOffersTheEvents() throws Exception {
        MainActivity.loadClass = ItineraryFragment.class;
        MainActivity activity = launch();
        shown(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_sched_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
        activity.findViewById(R.id.goto_sched_button).performClick();
        assertTrue(shown(activity) instanceof EventFragment);

        // Two events are wishlisted straight in Realm, the ones on tomorrow and the day after.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (String id : new String[]{"e7e000000000000000000002", "e7e000000000000000000003"}) {
                com.oblatec.DowntownOverlandPark.data.UserEvent userEvent = new com.oblatec.DowntownOverlandPark.data.UserEvent();
                userEvent.setLocalId("local-" + id);
                userEvent.setEventId(id);
                userEvent.setWishlist(true);
                realm.copyToRealmOrUpdate(userEvent);
            }
        });
        // loadClass is set again so the new activity also opens on the itinerary, this time with a
        // day button per wishlisted day.
        MainActivity.loadClass = ItineraryFragment.class;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        assertEquals(2, dateButtons(activity).size());
        // Only wishlisted events are listed: tomorrow shows one of its two events, and the second
        // day its only one.
        assertEquals("[Art Walk]", names(activity).toString());
        dateButtons(activity).get(1).performClick();
        assertEquals("[Farmers Market]", names(activity).toString());
    }
}
