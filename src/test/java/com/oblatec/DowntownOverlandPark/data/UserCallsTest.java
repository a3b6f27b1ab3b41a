/*
 * Robolectric tests of calls the current user makes to the backend. Toggling an event's wishlist
 * first creates a user_event row, and a later toggle updates that same row; the itinerary lists
 * the wished event. Updating the profile stores the new fields, unless the email is already in
 * use. Each test starts the app, makes a call with a callback, waits with idleUntil for the
 * callback or a toast, then checks backend rows and Realm.
 */
package com.oblatec.DowntownOverlandPark.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.JsonObject;
import com.oblatec.DowntownOverlandPark.AppTest;
import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.networking.Api;
import com.oblatec.DowntownOverlandPark.networking.ApiEtag;
import com.oblatec.DowntownOverlandPark.view.itinerary.ItineraryFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCallsTest extends AppTest {

    @Test
    public void wishlistPostsTheUserEventBothWaysAndTheItineraryListsIt() throws Exception {
        startApp();
        Context app = RuntimeEnvironment.getApplication();
        Realm realm = Realm.getDefaultInstance();
        Event event = realm.where(Event.class).equalTo("id", "e7e000000000000000000003").findFirst();

        // A one-element array lets the lambda hand back the id, since captured locals must be
        // effectively final.
        final String[] newId = new String[1];
        // The first toggle creates the row on the backend, and the callback receives its new id.
        UserEvent.get(app, event).toggleWishlist(app, id -> newId[0] = id);
        idleUntil(() -> newId[0] != null);
        JsonObject stored = backend.rows("user_event").get(0);
        assertEquals(newId[0], stored.get("id").getAsString());
        assertTrue(stored.get("wishlist").getAsBoolean());
        // The row is tied to the current user's anonymous id.
        assertEquals(User.current(app).getAnonymousId(), stored.get("userId").getAsString());
        // The Realm event now points to a user event with the same id, marked as wished.
        assertEquals(newId[0], event.getUserEvent().getId());
        assertTrue(event.getUserEvent().isWishlist());

        MainActivity.loadClass = ItineraryFragment.class;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(activity);
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.listView);
        // Only the one wished event is listed on the itinerary.
        assertEquals(1, list.getCount());
        assertEquals("Farmers Market", ((Event) list.getAdapter().getItem(0)).getName());

        // The next refresh of the caller's user events brings it back.
        realm.executeTransaction(r -> r.where(ApiEtag.class).equalTo("id", "userevent").findAll().deleteAllFromRealm());
        Api.all(app, UserEvent.class, "");
        idleUntil(() -> realm.where(ApiEtag.class).equalTo("id", "userevent").findFirst() != null);
        assertEquals(newId[0], realm.where(UserEvent.class).findFirst().getId());

        final boolean[] posted = new boolean[1];
        // The second toggle must report the first id, proving that it updated the existing row
        // instead of creating another.
        UserEvent.get(app, event).toggleWishlist(app, id -> posted[0] = newId[0].equals(id));
        idleUntil(() -> posted[0]);
        assertFalse(backend.rows("user_event").get(0).get("wishlist").getAsBoolean());
        assertEquals(1, backend.rows("user_event").size());
        assertFalse(event.getUserEvent().isWishlist());
    }

    @Test
    public void registerPostsTheSignedInUser() throws Exception {
        startApp();
        Context app = RuntimeEnvironment.getApplication();
        User user = User.current(app);
        user.setEmail("me@downtownop.example");
        user.setUsername("me");
        user.setName("Me Downtown");
        final boolean[] done = new boolean[1];
        // The callback runs once the backend has accepted the update.
        user.update(app, () -> done[0] = true);
        idleUntil(() -> done[0]);

        // Row 1 is the user added when the app started, now carrying the posted email.
        JsonObject registered = backend.rows("user").get(1);
        assertEquals(user.getToken(), registered.get("token").getAsString());
        assertEquals("me@downtownop.example", registered.get("email").getAsString());
        assertEquals("me@downtownop.example", User.current(app).getEmail());
        assertEquals("Me Downtown", User.current(app).getName());
    }

    @Test
    public void registerRefusesAnEmailAnotherUserHas() throws Exception {
        startApp();
        Context app = RuntimeEnvironment.getApplication();
        User user = User.current(app);
        user.setEmail("taken@downtownop.example");
        // The success callback must not run for a refused email; fail() would end the test if it
        // did.
        user.update(app, () -> fail("refused email saved"));
        // The refusal shows this toast, the local email goes back to empty, and the backend row
        // never gains an email.
        idleUntil(() -> "Email address already used. Try another.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", User.current(app).getEmail());
        assertFalse(backend.rows("user").get(1).has("email"));
    }
}
