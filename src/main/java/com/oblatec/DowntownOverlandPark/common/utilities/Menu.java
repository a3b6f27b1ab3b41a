/*
 * Each constant pairs a toolbar title with the fragment class that shows it, or null where none is
 * set. Screens name their own constant through getMenu, as the explore, parking and sponsor
 * fragments do, and the all array picks a subset and its order. Several constants share a class,
 * so the class alone does not identify a constant.
 */
package com.oblatec.DowntownOverlandPark.common.utilities;

import com.oblatec.DowntownOverlandPark.view.camera.CameraFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventDetailFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventFragment;
import com.oblatec.DowntownOverlandPark.view.explore.ExploreFragment;
import com.oblatec.DowntownOverlandPark.view.explore.VendorDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpFragment;
import com.oblatec.DowntownOverlandPark.view.inbox.InboxFragment;
import com.oblatec.DowntownOverlandPark.view.parking.ParkingFragment;
import com.oblatec.DowntownOverlandPark.view.sponsor.SponsorFragment;
import com.oblatec.DowntownOverlandPark.view.web.WebFragment;

/**
 * The app's screens: each has its toolbar title and, where a menu button or slide opens it, the
 * fragment that shows it.
 */
public enum Menu {
    /**
     * initialFragment() returns null for base, exploreMap, itinerary, cameraRoll, cameraEdit and
     * cameraShare, so callers must check it before making a fragment from it.
     */
    base("Downtown OP", null),
    inbox("Breaking News", InboxFragment.class),
    explore("Explore", ExploreFragment.class),
    /**
     * explore and exploreList share both their title and ExploreFragment; only the constant itself
     * tells them apart.
     */
    exploreList("Explore", ExploreFragment.class),
    exploreMap("Explore", null),
    exploreDetail("Business Details", VendorDetailFragment.class),
    event("Calendar", EventFragment.class),
    eventDetail("Event", EventDetailFragment.class),
    itinerary("Itinerary", null),
    parking("Parking", ParkingFragment.class),
    camera("Camera", CameraFragment.class),
    cameraRoll("Camera Roll", null),
    cameraEdit("Edit Photo", null),
    cameraShare("Share Photo", null),
    help("Help", HelpFragment.class),
    helpDetail("Help", HelpDetailFragment.class),
    sponsor("Sponsors", SponsorFragment.class),
    /**
     * The four web entries all use WebFragment and differ only by title.
     */
    market("Farmers Market", WebFragment.class),
    local_life("Local 3rd", WebFragment.class),
    downtown_living("Downtown Living", WebFragment.class),
    idea_district("Idea District", WebFragment.class);

    /**
     * The side menu's buttons, top to bottom.
     */
    public static final Menu[] all = {inbox, explore, event, parking, camera, help, market, local_life, downtown_living, idea_district};

    private final String title;
    /**
     * A raw Class, so nothing at compile time checks that it is a fragment. It may be null.
     */
    private final Class initialFragment;

    Menu(String title, Class initialFragment) {
        this.title = title;
        this.initialFragment = initialFragment;
    }

    public String title() {
        return title;
    }

    public Class initialFragment() {
        return initialFragment;
    }
}
