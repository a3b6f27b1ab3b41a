package com.oblatec.DowntownOverlandPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.oblatec.DowntownOverlandPark.common.ui.DummyActivity;
import com.oblatec.DowntownOverlandPark.view.camera.CameraFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventDetailFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventFragment;
import com.oblatec.DowntownOverlandPark.view.explore.ExploreFragment;
import com.oblatec.DowntownOverlandPark.view.explore.VendorDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpFragment;
import com.oblatec.DowntownOverlandPark.view.inbox.InboxFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;
import com.oblatec.DowntownOverlandPark.view.sponsor.SponsorFragment;
import com.oblatec.DowntownOverlandPark.view.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AppTest {

    /** Opens the link as Android does and returns the activity DummyActivity starts, or null. */
    private static MainActivity open(String link) {
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // DummyActivity must finish for every link, known or unknown, since it only hands the link
        // on.
        assertTrue(dummy.isFinishing());
        Intent next = shadowOf(dummy).getNextStartedActivity();
        // A null result means DummyActivity started nothing.
        return next == null ? null : Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void linksOpenTheirScreensAndUnknownOnesJustFinish() throws Exception {
        // Granting both permissions lets the camera link open its fragment straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        startApp();
        // Each row pairs a link with the fragment class it must show.
        Object[][] links = {
                {"dtop://inbox", InboxFragment.class}, {"dtop://camera", CameraFragment.class},
                {"dtop://event", EventFragment.class}, {"dtop://vendor", ExploreFragment.class},
                {"dtop://help", HelpFragment.class}, {"dtop://map", WebFragment.class}, {"dtop://sponsor", SponsorFragment.class}};
        for (Object[] link : links) {
            MainActivity activity = open((String) link[0]);
            // The link is the assertion message, so a failure names the link at fault.
            assertEquals((String) link[0], link[1], shown(activity).getClass());
            // The screen shows with the menu closed, the camera's too.
            assertFalse((String) link[0], ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
        }

        // Each row gives a link with a record id, the detail fragment expected, a text view and
        // the text it must show from the backend data.
        Object[][] details = {
                {"dtop://event/e7e000000000000000000002", EventDetailFragment.class, R.id.event_name_text, "Art Walk"},
                {"dtop://vendor/5e1d00000000000000000002", VendorDetailFragment.class, R.id.vendor_name_text, "Book Nook"},
                {"dtop://help/4e1900000000000000000002", HelpDetailFragment.class, R.id.question_text, "Is there Wi-Fi downtown?"}};
        for (Object[] detail : details) {
            MainActivity activity = open((String) detail[0]);
            assertEquals(detail[1], shown(activity).getClass());
            assertEquals(detail[3], ((android.widget.TextView) activity.findViewById((Integer) detail[2])).getText().toString());
        }

        // Parking shows no screen of its own: it starts an activity for the web address and leaves
        // the content frame empty.
        MainActivity parking = open("dtop://parking");
        assertEquals("https://downtownop.example/parking", startedUrl(parking));
        assertNull(shown(parking));

        // An unknown link starts nothing, and loadClass keeps the null that startBackend set.
        assertNull(open("dtop://nowhere"));
        assertNull(MainActivity.loadClass);
    }

    /**
     * No permissions are granted here, so the link makes the activity ask for them.
     */
    @Test
    public void cameraLinkOpensTheCameraOnceBothPermissionsAreGranted() throws Exception {
        startApp();
        MainActivity activity = open("dtop://camera");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int granted = PackageManager.PERMISSION_GRANTED;
        // With one of the two denied, no fragment is shown.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertNull(shown(activity));

        // The permissions are also granted on the application shadow, so a later permission check
        // finds both granted, as the result reports.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertEquals(CameraFragment.class, shown(activity).getClass());
    }
}
