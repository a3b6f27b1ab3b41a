/*
 * Robolectric tests of the main menu: the slide carousel, the menu buttons and footer links, the
 * news badge, and back navigation together with the refresh after the app returns from the
 * background. Each test edits backend rows or preferences, launches MainActivity, clicks views,
 * and then checks which fragment shown() reports or which URL startedUrl() reports. Two helpers
 * support them: one finds a carousel page by its header text, and one steps the drawer's slide by
 * hand so that its open state can be read.
 */
package com.oblatec.DowntownOverlandPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblatec.DowntownOverlandPark.data.Help;
import com.oblatec.DowntownOverlandPark.view.camera.CameraFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventFragment;
import com.oblatec.DowntownOverlandPark.view.explore.ExploreFragment;
import com.oblatec.DowntownOverlandPark.view.explore.VendorDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpFragment;
import com.oblatec.DowntownOverlandPark.view.inbox.InboxFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;
import com.oblatec.DowntownOverlandPark.view.parking.ParkingFragment;
import com.oblatec.DowntownOverlandPark.view.web.WebFragment;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTest {

    /** The carousel page showing the title, among the pages the pager holds. */
    private static View page(MainActivity activity, String title) {
        // The carousel view's first child is taken as the ViewPager. Only pages that the pager has
        // attached as children are searched, so a title on a page it has not created ends in the
        // AssertionError below.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) activity.findViewById(R.id.carouselView)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Matching on header text rather than on child index keeps the lookup independent of
            // which pages the pager holds and in what child order.
            if (((TextView) page.findViewById(R.id.header_txt)).getText().toString().equals(title)) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    /** Robolectric draws no frames, so the drawer's slide runs here as drawing would run it. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of main-looper time. Each step runs posted tasks
        // first, then computeScroll moves the drawer's scroller on, as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void slidesPageBySortOrderAndOpenTheirLinks() throws Exception {
        // A detail link's id is whatever follows its last slash, here one shorter than usual.
        backend.rows("vendor").get(0).addProperty("id", "cafe");
        // The vendor id "cafe" set on the vendor row above is the one this slide's link ends with,
        // so the click below must open that vendor's detail.
        backend.rows("menu_slide").get(1).addProperty("url", "dtop://vendor/cafe");
        MainActivity activity = launch();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) activity.findViewById(R.id.carouselView)).getChildAt(0);
        // Three slides are seeded, so the adapter holds three pages.
        assertEquals(3, pager.getAdapter().getCount());

        page(activity, "Welcome downtown").performClick();
        Fragment detail = shown(activity);
        assertTrue(detail instanceof VendorDetailFragment);
        // The vendor id reaches the detail fragment in its arguments under this key, spelled as it
        // stands.
        assertEquals("cafe", detail.getArguments().getString("MainAcitivity_To_Detail"));

        // Each right-arrow click moves the pager one page on, here from 0 to 1.
        activity.findViewById(R.id.right_arrow).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(activity, "Upcoming events").performClick();
        assertTrue(shown(activity) instanceof EventFragment);

        activity.findViewById(R.id.right_arrow).performClick();
        activity.findViewById(R.id.right_arrow).performClick();
        // After the two clicks the pager is on the last of the three pages.
        assertEquals(2, pager.getCurrentItem());
        // The started-activity queue is emptied first, so the URL read next comes from this click
        // and not from an earlier one.
        shadowOf(activity).clearNextStartedActivities();
        page(activity, "Our website").performClick();
        // A web slide leaves the app through a started activity instead of showing a fragment.
        assertEquals("https://downtownop.example/news", startedUrl(activity));

        // The left arrow steps back one page, from 2 to 1.
        activity.findViewById(R.id.left_arrow).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void menuButtonsOpenTheirScreensAndFooterLinksTheirPages() throws Exception {
        // The camera button is among those expected to show their fragment, so storage and camera
        // permissions are granted before launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity activity = launch();
        // Each pair holds a view id and the fragment class its click must show. The four district
        // buttons all show WebFragment; ScreensTest tells them apart by the URL each one loads.
        Object[][] buttons = {
                {R.id.breaking_news_layout, InboxFragment.class}, {R.id.explore_button, ExploreFragment.class},
                {R.id.calendar_button, EventFragment.class}, {R.id.parking_button, ParkingFragment.class},
                {R.id.camera_button, CameraFragment.class}, {R.id.help_button, HelpFragment.class},
                {R.id.farmers_market_button, WebFragment.class}, {R.id.local_3rd_button, WebFragment.class},
                {R.id.downtown_living_button, WebFragment.class}, {R.id.idea_district_button, WebFragment.class}};
        // All clicks land on one activity in turn, so each click must replace whatever the
        // previous click showed.
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            assertEquals(button[1], shown(activity).getClass());
        }

        // Each pair holds a footer view and the URL its click must start.
        Object[][] links = {
                {R.id.menu_fb_button, "https://facebook.example/downtownop"}, {R.id.menu_twitter_button, "https://twitter.example/downtownop"},
                {R.id.menu_insta_button, "https://instagram.example/downtownop"}, {R.id.menu_hashtag_button, "https://twitter.example/search?q=%23DowntownOP"},
                {R.id.p3_button, "https://p3.example/"}, {R.id.website_textview, "https://downtownop.example/"}};
        for (Object[] link : links) {
            shadowOf(activity).clearNextStartedActivities();
            activity.findViewById((Integer) link[0]).performClick();
            assertEquals(link[1], startedUrl(activity));
            // No second activity may be waiting after the one just read, so each link starts
            // exactly one.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void newsBadgeCountsSentMessagesBeyondNewsCountAndFollowsRealm() throws Exception {
        MainActivity activity = launch();
        TextView badge = (TextView) activity.findViewById(R.id.badge_text_view);
        // With NEWS_COUNT unset, the badge counts all three sent messages.
        assertEquals("3", badge.getText().toString());

        // commit() writes synchronously, so the count is stored before the refresh redraws the
        // badge. Four sent messages minus 3 read should give "1".
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("NEWS_COUNT", 3).commit();
        // The copy of message row 0 gets a new id, so it is stored as a fourth message instead of
        // replacing the first.
        JsonObject news = backend.rows("message").get(0).deepCopy();
        news.addProperty("id", "3e5500000000000000000009");
        backend.rows("message").add(news);
        com.oblatec.DowntownOverlandPark.networking.Api.all(activity, com.oblatec.DowntownOverlandPark.data.Message.class, "");
        // The badge is not updated by hand here; it must follow the Realm change that the fetch
        // causes.
        idleUntil(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.badge_image_view).getVisibility());

        // With NEWS_COUNT at 9, above the 4 sent messages, the direct update empties the badge
        // text and hides its image, instead of showing 4 − 9.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("NEWS_COUNT", 9).commit();
        activity.updateNewsBadge();
        assertEquals("", badge.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.badge_image_view).getVisibility());
    }

    @Test
    public void backFollowsDrawerAndStackAndReturnFromBackgroundRefreshes() throws Exception {
        startApp();
        // The activity is built here, not through launch, so the test keeps the controller to
        // drive pause, stop and restart.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        activity.findViewById(R.id.help_button).performClick();
        // Opening Help closes the drawer; settle runs its slide so that isDrawerOpen reports the
        // final state.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        ((android.widget.ListView) activity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertTrue(shown(activity) instanceof HelpDetailFragment);

        // Up pops the detail, then back opens the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(shown(activity) instanceof HelpFragment);
        // With HelpFragment at the bottom of the stack, back opens the drawer and locks it open
        // instead of leaving the activity.
        activity.onBackPressed();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(GravityCompat.START));

        // A return from the background brings what the backend has now.
        JsonObject question = backend.rows("help").get(0).deepCopy();
        // A new id makes the copy a third help row next to the two that were seeded.
        question.addProperty("id", "4e1900000000000000000009");
        backend.rows("help").add(question);
        // The static focus flag is cleared before stopping; with it false, stop is expected to set
        // isAppWentToBg.
        MainActivity.isWindowFocused = false;
        controller.pause().stop();
        assertTrue(MainActivity.isAppWentToBg);
        controller.restart();
        // Realm holding three help rows proves that the restart fetched the backend's current help
        // list; the flag is then cleared again.
        idleUntil(() -> Realm.getDefaultInstance().where(Help.class).findAll().size() == 3);
        assertFalse(MainActivity.isAppWentToBg);
    }
}
