/*
 * Checks one full launch. The backend gets one installation and a second user, whose token becomes
 * the current User's. Realm then holds each seeded type in its expected count, and the menu drawer
 * starts open, locked, with every entry present.
 */
package com.oblatec.DowntownOverlandPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.oblatec.DowntownOverlandPark.data.About;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.data.Help;
import com.oblatec.DowntownOverlandPark.data.MenuSlide;
import com.oblatec.DowntownOverlandPark.data.Message;
import com.oblatec.DowntownOverlandPark.data.Sponsor;
import com.oblatec.DowntownOverlandPark.data.Tier;
import com.oblatec.DowntownOverlandPark.data.User;
import com.oblatec.DowntownOverlandPark.data.Vendor;
import com.oblatec.DowntownOverlandPark.data.VendorCategory;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void startUploadsSignsInRefreshesAndOpensTheLockedMenu() throws Exception {
        MainActivity activity = launch();

        // Launch posts one installation and adds one user row, making two.
        assertEquals(1, backend.rows("installation").size());
        assertEquals(2, backend.rows("user").size());
        User user = User.current(RuntimeEnvironment.getApplication());
        // The signed-in User carries the token of the newly added second row.
        assertEquals(backend.rows("user").get(1).get("token").getAsString(), user.getToken());

        Realm realm = Realm.getDefaultInstance();
        assertEquals(3, realm.where(MenuSlide.class).findAll().size());
        // All four messages are stored, including one the inbox does not list.
        assertEquals(4, realm.where(Message.class).findAll().size());
        assertEquals(2, realm.where(Help.class).findAll().size());
        assertEquals(2, realm.where(Tier.class).findAll().size());
        assertEquals(4, realm.where(Sponsor.class).findAll().size());
        assertEquals(1, realm.where(About.class).findAll().size());
        assertEquals(3, realm.where(Event.class).findAll().size());
        assertEquals(2, realm.where(Vendor.class).findAll().size());
        assertEquals(1, realm.where(VendorCategory.class).findAll().size());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Locked open, so it cannot be swiped shut at start.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(GravityCompat.START));
        for (int id : new int[]{R.id.breaking_news_layout, R.id.explore_button, R.id.calendar_button, R.id.parking_button,
                R.id.camera_button, R.id.help_button, R.id.farmers_market_button, R.id.local_3rd_button,
                R.id.downtown_living_button, R.id.idea_district_button, R.id.carouselView}) {
            assertNotNull(activity.findViewById(id));
        }
    }
}
