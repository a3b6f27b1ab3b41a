/*
 * Robolectric tests of single screens, reached either from menu buttons or by setting
 * MainActivity's static loadClass and loadID before launch. The screens covered are the inbox, the
 * vendor list and vendor detail, help and its detail, sponsors, the web pages and the parking map.
 * Tests find list rows with row(), which builds a row from the adapter when the list has not laid
 * it out. They read text with text(), then check started URLs, shown dialogs, the stored
 * NEWS_COUNT and the map's image matrix.
 */
package com.oblatec.DowntownOverlandPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblatec.DowntownOverlandPark.common.ui.MapImageView;
import com.oblatec.DowntownOverlandPark.data.Message;
import com.oblatec.DowntownOverlandPark.networking.Api;
import com.oblatec.DowntownOverlandPark.view.explore.VendorDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpDetailFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;
import com.oblatec.DowntownOverlandPark.view.sponsor.SponsorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /** The list's row at the position, as the list shows it or, below the screen, as it would. */
    private static View row(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // getChildAt counts attached children, which match adapter positions only while the list
        // is scrolled to its top.
        View shown = list.getChildAt(position);
        // A row built this way comes fresh from the adapter and is not attached to the list, but
        // clicks on its views still run the listeners the adapter set.
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsSentMessagesNewestFirstAndCountsThemRead() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.breaking_news_layout).performClick();
        shown(activity);

        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Four messages are stored at start, but only the three counted as sent are listed.
        assertEquals(3, list.getCount());
        // Newest first: the holiday message is row 0, ahead of the farmers market one.
        assertEquals("Holiday lights tonight.", text(row(activity, 0), R.id.text_view));
        assertEquals("Farmers market opens at 8.", text(row(activity, 1), R.id.text_view));
        // Opening the inbox stores the listed count as NEWS_COUNT, which is why the badge image is
        // gone.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("NEWS_COUNT", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.badge_image_view).getVisibility());

        // Tapping the link in the message text starts an activity for its URL.
        tapLink((TextView) row(activity, 2).findViewById(R.id.text_view));
        assertEquals("https://downtownop.example/", startedUrl(activity));
        row(activity, 1).findViewById(R.id.photo_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        JsonObject news = backend.rows("message").get(0).deepCopy();
        news.addProperty("id", "3e5500000000000000000009");
        // sendAt is in seconds, so the millisecond clock is divided by 1000; a minute ago already
        // counts as sent. For example, 1,700,000,000,000 ms becomes 1,700,000,000, minus 60.
        news.addProperty("sendAt", System.currentTimeMillis() / 1000L - 60);
        backend.rows("message").add(news);
        Api.all(activity, Message.class, "");
        idleUntil(() -> list.getCount() == 4);
        // After the list grows to four, a local broadcast with this action has the inbox store its
        // count again, now 4.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.oblatec.dt.inboxrefresh"));
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("NEWS_COUNT", 0) == 4);
    }

    @Test
    public void exploreListsVendorsByNameAndOpensTheTappedOne() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.explore_button).performClick();
        shown(activity);
        // Vendors are sorted by name, so "Book Nook" comes before "Santa Fe Cafe".
        assertEquals("Book Nook", text(row(activity, 0), R.id.vendor_name_text));
        assertEquals("Santa Fe Cafe", text(row(activity, 1), R.id.vendor_name_text));

        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Clicking position 1 opens the detail for that row's vendor, whose id arrives under
        // "Explore_to_Detail".
        list.performItemClick(row(activity, 1), 1, 1);
        VendorDetailFragment detail = (VendorDetailFragment) shown(activity);
        assertEquals("5e1d00000000000000000001", detail.getArguments().getString("Explore_to_Detail"));
    }

    @Test
    public void vendorDetailShowsTheVendorWithItsLinks() throws Exception {
        // With the class and id set before launch, MainActivity opens straight to this vendor's
        // detail.
        MainActivity.loadClass = VendorDetailFragment.class;
        MainActivity.loadID = "5e1d00000000000000000001";
        MainActivity activity = launch();
        shown(activity);
        assertEquals("Business Details", activity.mToolbar_title.getText().toString());
        assertEquals("Santa Fe Cafe", text(activity.getWindow().getDecorView(), R.id.vendor_name_text));
        assertEquals("7920 Santa Fe Dr", text(activity.getWindow().getDecorView(), R.id.vendor_address_text));
        assertEquals("Coffee and pastries.", text(activity.getWindow().getDecorView(), R.id.vendor_about_text));

        tapLink((TextView) activity.findViewById(R.id.vendor_about_text));
        assertEquals("https://cafe.example/menu", startedUrl(activity));
        // Twitter is disabled and its image alpha is 0, so it is invisible but still holds its
        // place. The other three footer buttons stay enabled.
        assertFalse(activity.findViewById(R.id.foot_twitter).isEnabled());
        assertEquals(0, ((ImageButton) activity.findViewById(R.id.foot_twitter)).getImageAlpha());
        for (int id : new int[]{R.id.foot_facebook, R.id.foot_instagram, R.id.foot_link}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        activity.findViewById(R.id.foot_instagram).performClick();
        assertEquals("https://instagram.example/cafe", startedUrl(activity));
    }

    @Test
    public void helpListsQuestionsAndItsDetailShowsLinksAndPhoto() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.help_button).performClick();
        shown(activity);
        assertEquals("Where can I park?", text(row(activity, 0), R.id.help_text_view));
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(row(activity, 0), 0, 0);
        assertTrue(shown(activity) instanceof HelpDetailFragment);

        assertEquals("Where can I park?", text(activity.getWindow().getDecorView(), R.id.question_text));
        tapLink((TextView) activity.findViewById(R.id.answer_text));
        assertEquals("https://downtownop.example/parking", startedUrl(activity));
        activity.findViewById(R.id.photo_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A phone link dials.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shown(activity);
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(row(activity, 1), 1, 0);
        shown(activity);
        tapLink((TextView) activity.findViewById(R.id.answer_text));
        // A phone number in the answer starts a tel: URI, that is, a dial intent.
        assertEquals("tel:9135550100", startedUrl(activity));
    }

    @Test
    public void sponsorsShowTwoLogosARowUnderTheirTierAndOpenTheirSites() throws Exception {
        // A tier with no sponsors, added so the test can check that it yields no rows.
        JsonObject emptyTier = new JsonObject();
        emptyTier.addProperty("id", "71e400000000000000000003");
        emptyTier.addProperty("name", "Bronze");
        emptyTier.addProperty("sortOrder", 0);
        backend.rows("tier").add(emptyTier);
        MainActivity.loadClass = SponsorFragment.class;
        MainActivity activity = launch();
        shown(activity);

        // Gold's three sponsors by name take two rows, Silver's one a row; Bronze has none.
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Two rows for Gold, one for Silver and none for Bronze make 3. Only a tier's first row
        // carries a header view, so row 1 has no header_text at all.
        assertEquals(3, list.getCount());
        assertEquals("Gold", text(row(activity, 0), R.id.header_text));
        assertEquals(null, row(activity, 1).findViewById(R.id.header_text));
        assertEquals("Silver", text(row(activity, 2), R.id.header_text));

        // Each entry holds a row position, the left logo's URL, and the right logo's URL, or null
        // where the row holds a single sponsor.
        String[][] logos = {{"0", "https://bank.example/", "https://hospital.example/"}, {"1", "https://bakery.example/", null},
                {"2", "https://print.example/", null}};
        for (String[] logo : logos) {
            View view = row(activity, Integer.parseInt(logo[0]));
            view.findViewById(R.id.left_image_view).performClick();
            assertEquals(logo[1], startedUrl(activity));
            // performClick returns true only when a click listener ran, so a one-sponsor row's
            // right slot must have none.
            assertEquals(logo[2] != null, view.findViewById(R.id.right_image_view).performClick());
            if (logo[2] != null) {
                assertEquals(logo[2], startedUrl(activity));
            }
        }
    }

    @Test
    public void webPagesShowTheirUrlsAndTheMapLinkTheMap() throws Exception {
        MainActivity activity = launch();
        // Each district button must load its own URL, read as the web view shadow's last loaded
        // URL.
        Object[][] pages = {
                {R.id.farmers_market_button, "https://downtownop.example/farmers-market"}, {R.id.local_3rd_button, "https://downtownop.example/local-3rd"},
                {R.id.downtown_living_button, "https://downtownop.example/downtown-living"}, {R.id.idea_district_button, "https://downtownop.example/idea-district"}};
        for (Object[] page : pages) {
            activity.findViewById((Integer) page[0]).performClick();
            shown(activity);
            assertEquals(page[1], shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        }

        // Opening WebFragment through loadClass instead of from a menu button loads the map page,
        // in a second activity.
        MainActivity.loadClass = com.oblatec.DowntownOverlandPark.view.web.WebFragment.class;
        MainActivity map = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(map);
        assertEquals("https://downtownop.example/map", shadowOf((WebView) map.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void parkingMapOpensFittedAndDoubleTapZoomsToItsMaximum() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.parking_button).performClick();
        shown(activity);
        MapImageView map = (MapImageView) activity.findViewById(R.id.map_image_view);
        // The fitted scale is the view width over the drawable's natural width; for example, a 500
        // px view over a 1000 px image gives 0.5.
        float fit = (float) map.getWidth() / map.getDrawable().getIntrinsicWidth();
        // Both the stored originalScale and the live matrix start at that fitted scale.
        assertEquals(fit, map.originalScale, 0.001f);
        assertEquals(fit, scale(map), 0.001f);

        long time = SystemClock.uptimeMillis();
        // Two DOWN/UP pairs at the same point, 100 ms apart and each 10 ms long, form a double tap
        // for the view's touch handling.
        for (int tap = 0; tap < 2; tap++) {
            map.dispatchTouchEvent(MotionEvent.obtain(time, time + tap * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(time, time + tap * 100 + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        shown(activity);
        // The double tap zooms to the fitted scale times the view's maximum scale.
        assertEquals(fit * map.getMaxScale(), scale(map), 0.001f);
    }

    private static float scale(MapImageView map) {
        float[] values = new float[9];
        map.getImageMatrix().getValues(values);
        // Only the horizontal scale is read from the matrix's nine values.
        return values[Matrix.MSCALE_X];
    }
}
