/*
 * Runs the app's home screen: a navigation drawer holding shortcut tiles, a carousel of MenuSlide
 * records from Realm and social links, with the selected screen shown as a fragment in flContent.
 * Tile and slide clicks go through menuLoad and menuArgs to build the fragment, then through
 * loadFragment, while the camera entry goes through a permission check first. A badge shows how
 * many sent push or inbox messages exceed the count stored under NEWS_COUNT, recomputed whenever
 * the default Realm changes. Static flags carry state between instances and lifecycle calls:
 * loadClass and loadID request a screen for the next onResume, and the focus and background flags
 * decide when onStart refreshes data through Api.
 */
package com.oblatec.DowntownOverlandPark.view.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Constant;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.common.utilities.WordUtils;
import com.oblatec.DowntownOverlandPark.data.MenuSlide;
import com.oblatec.DowntownOverlandPark.data.Message;
import com.oblatec.DowntownOverlandPark.data.User;
import com.oblatec.DowntownOverlandPark.networking.Api;
import com.oblatec.DowntownOverlandPark.view.camera.CameraFragment;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ViewListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements RealmChangeListener {
    public static Menu defaultMenu;
    /**
     * Fragment class for onResume to show; null means nothing is pending, which also makes
     * onCreate lock the drawer open. Being static, it outlives any one instance of this activity.
     */
    public static Class loadClass = null;
    /**
     * Either a detail id passed to the fragment under "MainAcitivity_To_Detail", or one of the
     * markers "CameraLoad" or "ParkingLoad", which onResume handles without instantiating
     * loadClass. It is reset to empty after use.
     */
    public static String loadID = "";
    final ArrayList<Menu> menuItems = new ArrayList<>(Arrays.asList(Menu.all));
    /**
     * Set by onStop when the window is not focused, then read and cleared by onStart to trigger a
     * refresh.
     */
    public static boolean isAppWentToBg = false;
    /**
     * Mirrors the last onWindowFocusChanged value, except that a back press can force it to true.
     */
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;
    public static boolean isMenuOpened = false;
    Context mContext;
    public Toolbar mToolbar;
    public TextView mToolbar_title;
    CarouselView carouselView;
    DrawerLayout mDrawer;
    TextView badgeText;
    ScrollView scrollView;
    ImageView badgeView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Request code that onRequestPermissionsResult matches on to open the camera.
     */
    private final int CAMERA_PERMISSIONS_REQUEST = 23;
    private final int BEACONS_PERMISSIONS_REQUEST = 24;
    List<Message> messages;
    /**
     * Size of the filtered messages list; updateNewsBadge subtracts the stored NEWS_COUNT from it.
     */
    int messageCount = 0;
    /**
     * Live Realm results in ascending sortOrder, queried at field initialization, before onCreate
     * runs. Carousel pages and click positions index straight into it, and its change listener
     * rebuilds the slider.
     */
    RealmResults<MenuSlide> items = Realm.getDefaultInstance().where(MenuSlide.class)
            .findAllSorted("sortOrder");

    /**
     * These patterns are tested in turn against a slide's url in the carousel click handler. The
     * forms ending in "/[a-zA-Z0-9].*" also take the text after the last slash as a detail id.
     */
    private static final String INBOX_VIEW = "dtop://inbox";
    private static final String EVENTS_VIEW = "dtop://event";
    private static final String EVENT_VIEW = "dtop://event/[a-zA-Z0-9].*";
    private static final String EXPLORE_VIEW = "dtop://vendor";
    private static final String VENDOR_VIEW = "dtop://vendor/[a-zA-Z0-9].*";
    private static final String CAMERA_VIEW = "dtop://camera";
    private static final String PARKING_VIEW = "dtop://parking";

    private static final String HELPS_VIEW = "dtop://help";
    private static final String HELP_VIEW = "dtop://help/[a-zA-Z0-9].*";
    private static final String SPONSORS_VIEW = "dtop://sponsor";
    /**
     * Cleared whenever a tile or a slide loads a fragment.
     */
    Boolean initialLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Common.setTimeZone(Constant.TIME_ZONE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before getSupportActionBar below, or that call has no toolbar to return.
        setSupportActionBar(mToolbar);

        // Get the ActionBar here to configure the way it behaves.
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null, so the home-button setup is skipped in that case.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true); // show or hide the default home button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mToolbar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setNavigationIcon(R.drawable.menu_icon);

        scrollView = (ScrollView) findViewById(R.id.menu_scrollview);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        badgeText = (TextView) findViewById(R.id.badge_text_view);
        badgeView = (ImageView) findViewById(R.id.badge_image_view);

        // If no class needs to be loaded, keep the drawer open and locked
        if (loadClass == null) {
            mDrawer.openDrawer(GravityCompat.START);
            // LOCKED_OPEN stops the user from swiping the menu shut while no content fragment has
            // been chosen.
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }

        // Current time in whole seconds, e.g. 12345678 ms gives 12345, so the query treats sendAt
        // as seconds.
        long             now     = System.currentTimeMillis() / 1000L;
        String[]         kinds   = new String[]{"push", "inbox"};
        // Only push or inbox messages whose sendAt is strictly earlier than now, newest first.
        messages = Realm.getDefaultInstance().where(Message.class)
                .in("kind", kinds)
                .lessThan("sendAt", now)
                .findAllSorted("sendAt", Sort.DESCENDING);

        // filter copies the results into a plain list, checks the kind again and re-sorts.
        // messageCount is taken from that list.
        messages = filter(messages);
        messageCount = messages.size();
        // Needs badgeView and badgeText, which were looked up above, so it must stay after those
        // lines.
        updateNewsBadge();

        RelativeLayout breakingNewsLayout = (RelativeLayout) findViewById(R.id.breaking_news_layout);
        ImageButton exploreButton = (ImageButton) findViewById(R.id.explore_button);
        ImageButton calendarButton = (ImageButton) findViewById(R.id.calendar_button);
        ImageButton parkingButton = (ImageButton) findViewById(R.id.parking_button);
        ImageButton cameraButton = (ImageButton) findViewById(R.id.camera_button);
        ImageButton helpButton = (ImageButton) findViewById(R.id.help_button);

        ImageButton farmersMarketButton = (ImageButton) findViewById(R.id.farmers_market_button);
        ImageButton local3rdButton = (ImageButton) findViewById(R.id.local_3rd_button);
        ImageButton downtownLivingButton = (ImageButton) findViewById(R.id.downtown_living_button);
        ImageButton ideaDistrictButton = (ImageButton) findViewById(R.id.idea_district_button);

        // One listener serves all ten tiles by mapping the view id to a Menu entry. Any other id
        // returns without acting.
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Menu menu;

                switch (v.getId()) {
                    case R.id.breaking_news_layout:
                        menu = Menu.inbox;
                        break;
                    case R.id.explore_button:
                        menu = Menu.explore;
                        break;
                    case R.id.calendar_button:
                        menu = Menu.event;
                        break;
                    case R.id.parking_button:
                        menu = Menu.parking;
                        break;
                    case R.id.camera_button:
                        menu = Menu.camera;
                        break;
                    case R.id.help_button:
                        menu = Menu.help;
                        break;

                    case R.id.farmers_market_button:
                        menu = Menu.market;
                        break;
                    case R.id.local_3rd_button:
                        menu = Menu.local_life;
                        break;
                    case R.id.downtown_living_button:
                        menu = Menu.downtown_living;
                        break;
                    case R.id.idea_district_button:
                        menu = Menu.idea_district;
                        break;
                    default:
                        return;
                }

                // menuLoad returns null for the camera, which starts the permission flow instead,
                // so that tile never reaches the fragment code below.
                Class fragmentClass = menuLoad(menu);
                if (fragmentClass != null) {
                    Fragment newFragment = null;
                    try {
                        // newInstance needs the fragment class to have a public no-argument
                        // constructor.
                        newFragment = (Fragment) fragmentClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    initialLoad = false;
                    // The four web tiles receive their page URL under "About_to_Web". Every other
                    // menu gets an empty bundle.
                    newFragment.setArguments(menuArgs(menu));
                    // false selects a plain commit rather than commitAllowingStateLoss.
                    loadFragment(newFragment, false);
                }
            }
        };

        breakingNewsLayout.setOnClickListener(onClickListener);
        exploreButton.setOnClickListener(onClickListener);
        calendarButton.setOnClickListener(onClickListener);
        parkingButton.setOnClickListener(onClickListener);
        cameraButton.setOnClickListener(onClickListener);
        helpButton.setOnClickListener(onClickListener);

        farmersMarketButton.setOnClickListener(onClickListener);
        local3rdButton.setOnClickListener(onClickListener);
        downtownLivingButton.setOnClickListener(onClickListener);
        ideaDistrictButton.setOnClickListener(onClickListener);

        //Open Website
        TextView site = (TextView) findViewById(R.id.website_textview);
        site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each social link first logs a share through Common.trackShare, then hands the
                // URL to whatever app handles ACTION_VIEW.
                Common.trackShare(getContext(), "website", "", getString(R.string.site_web));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.site_web)));
                getContext().startActivity(intent);
            }
        });

        //Open FaceBook
        ImageButton fb = (ImageButton) findViewById(R.id.menu_fb_button);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.trackShare(getContext(), "facebook", "", getString(R.string.facebook_web));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.facebook_web)));
                getContext().startActivity(intent);
            }
        });

        //Open Twitter
        ImageButton twitter = (ImageButton) findViewById(R.id.menu_twitter_button);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.trackShare(getContext(), "twitter", "", getString(R.string.twitter_web));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.twitter_web)));
                getContext().startActivity(intent);
            }
        });

        //Open Insta
        ImageButton insta = (ImageButton) findViewById(R.id.menu_insta_button);
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.trackShare(getContext(), "instagram", "", getString(R.string.instagram_web));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.instagram_web)));
                getContext().startActivity(intent);
            }
        });

        //Open Twitter_Hash
        TextView twitterSearch = (TextView) findViewById(R.id.menu_hashtag_button);
        twitterSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.trackShare(getContext(), "twitter_hashtag", "", getString(R.string.twitter_search_web));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.twitter_search_web)));
                getContext().startActivity(intent);
            }
        });


        ImageButton propoganda = (ImageButton) findViewById(R.id.p3_button);
        propoganda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackShare(getContext(), "propaganda3", "", getString(R.string.p3_web));
                // Unlike the links above, this one opens through Common.loadUrl rather than an
                // ACTION_VIEW intent.
                Common.loadUrl(getContext(), getString(R.string.p3_web));
            }
        });

        // Rebuilds the whole slider on every change to items, which keeps the page count in step
        // with the data.
        RealmChangeListener realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                loadMenuSlider();
            }
        };
        items.addChangeListener(realmChangeListener);
        // The badge follows the messages each transaction brings (onChange).
        Realm.getDefaultInstance().addChangeListener(this);

        // First build of the slider; later builds come only from the change listener.
        loadMenuSlider();
    }

    /**
     * Returns the menu's initialFragment, except for camera, where it runs checkPermissions and
     * returns null, so callers skip their fragment step.
     */
    private Class menuLoad(Menu menu)
    {
        Class fragmentClass = null;

        switch (menu) {
            case camera:
                checkPermissions();
                break;
            default:
                fragmentClass = menu.initialFragment();
                break;
        }

        return fragmentClass;
    }


    /**
     * Builds fragment arguments: the four web menus put their URL string under "About_to_Web", and
     * all other menus return an empty bundle.
     */
    private Bundle menuArgs(Menu menu)
    {
        Bundle args = new Bundle();

        switch (menu) {
            case market:
                args.putString("About_to_Web", getString(R.string.market_url));
                break;
            case local_life:
                args.putString("About_to_Web", getString(R.string.local_life_url));
                break;
            case downtown_living:
                args.putString("About_to_Web", getString(R.string.downtown_living_url));
                break;
            case idea_district:
                args.putString("About_to_Web", getString(R.string.idea_district_url));
                break;
            default:
                break;
        }

        return args;
    }

    /**
     * Runs from onCreate and again on each change to items. Every run sets the page count and
     * replaces the arrow, view and click listeners.
     */
    private void loadMenuSlider() {
        // Menu Slider carousel
        carouselView = (CarouselView) findViewById(R.id.carouselView);
        // One page per slide; with zero slides the carousel has no pages.
        carouselView.setPageCount(items.size());

        final ImageButton prev = (ImageButton) findViewById(R.id.left_arrow);
        final ImageButton next = (ImageButton) findViewById(R.id.right_arrow);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows do not wrap around. With 3 slides, prev does nothing at index 0 and
                // next does nothing at index 2.
                if(carouselView.getCurrentItem() > 0)
                    carouselView.setCurrentItem(carouselView.getCurrentItem() -1);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(carouselView.getCurrentItem() < (items.size() -1))
                    carouselView.setCurrentItem(carouselView.getCurrentItem() +1);
            }
        });

        // Pages are built by viewListener below, from the same items list.
        carouselView.setViewListener(viewListener);

        //set ImageClickListener
        carouselView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes items directly, which holds because the page count is reset
                // from items on every change.
                MenuSlide item = items.get(position);

                // A null menu at the end means no dtop pattern matched, and an empty urlString
                // means there is no detail id.
                Menu menu = null;
                String urlString = "";
                String url = item.getUrl();

                // Each match overwrites menu, so later checks win: a url matching both EVENTS_VIEW
                // and EVENT_VIEW ends as eventDetail.
                if (WordUtils.IsMatch(url, INBOX_VIEW))
                    menu = Menu.inbox;
                if (WordUtils.IsMatch(url, EVENTS_VIEW))
                    menu = Menu.event;
                if (WordUtils.IsMatch(url, EVENT_VIEW)) {
                    menu = Menu.eventDetail;
                    urlString = url.substring(url.lastIndexOf('/') + 1);
                }
                if (WordUtils.IsMatch(url, EXPLORE_VIEW))
                    menu = Menu.explore;
                if (WordUtils.IsMatch(url, VENDOR_VIEW)) {
                    menu = Menu.exploreDetail;
                    urlString = url.substring(url.lastIndexOf('/') + 1);
                }
                if (WordUtils.IsMatch(url, CAMERA_VIEW))
                    menu = Menu.camera;
                if (WordUtils.IsMatch(url, HELPS_VIEW))
                    menu = Menu.help;
                if (WordUtils.IsMatch(url, HELP_VIEW)) {
                    menu = Menu.helpDetail;
                    urlString = url.substring(url.lastIndexOf('/') + 1);
                }
                if (WordUtils.IsMatch(url, SPONSORS_VIEW))
                    menu = Menu.sponsor;
                // Parking opens the parking web page and returns early, skipping the fragment load
                // and the slide tracking.
                if (WordUtils.IsMatch(url, PARKING_VIEW)) {
                    Common.loadUrl(getContext(), getString(R.string.parking_url));
                    return;
                }

                // Nothing matched, so the slide's url is opened as a web address.
                if (menu == null) { // Load url
                    Common.loadUrl(getContext(), item.getUrl());
                } else { // Load corresponding menu with detail
                    // For camera this returns null after starting the permission flow, so no
                    // fragment is loaded and no event is tracked.
                    Class fragmentClass = menuLoad(menu);

                    Fragment newFragment = null;
                    if (fragmentClass != null) {
                        try {
                            newFragment = (Fragment) fragmentClass.newInstance();
                            // Arguments are attached only when there is a detail id. menuArgs adds
                            // nothing for these menus, so the bundle carries just the id.
                            if(urlString.length() > 0) {
                                Bundle args = menuArgs(menu);
                                args.putString("MainAcitivity_To_Detail", urlString);
                                newFragment.setArguments(args);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        initialLoad = false;
                        loadFragment(newFragment, false);
                        // Tracked only after a fragment has been loaded, using the slide's id and
                        // title.
                        Common.trackEvent(getContext(), "menu_slide", item.getId(), item.getTitle());
                    }
                }
            }
        });
    }

    /**
     * Inflates one page per slide with no parent view and sets only its title text.
     */
    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            View customView = getLayoutInflater().inflate(R.layout.menu_slide_cell, null);
            MenuSlide item = items.get(position);
            TextView labelTextView = (TextView) customView.findViewById(R.id.header_txt);
            labelTextView.setText(item.getTitle());

            return customView;
        }
    };

    /**
     * Lets anonymous listeners reach the activity, since inside them `this` means the listener.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Replaces the content without adding to the back stack. show=true uses
     * commitAllowingStateLoss, which does not throw if the activity state is already saved; the
     * permission-result path passes true.
     */
    public void loadFragment(Fragment newFragment, Boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!show)
            fragmentManager.beginTransaction().replace(R.id.flContent, newFragment).commit();
        else
            fragmentManager.beginTransaction().replace(R.id.flContent, newFragment).commitAllowingStateLoss();

        // Locking open and then closing still works, because a locked drawer can still be closed
        // from code; it only stops user gestures.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        mDrawer.closeDrawer(GravityCompat.START);
        // Resets the navigation icon to the menu icon, since onBackPressed may have switched it to
        // the back icon.
        mToolbar.setNavigationIcon(R.drawable.menu_icon);
        mToolbar.setContentInsetStartWithNavigation(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load view
        if (loadClass != null) {
            try {
                // The two markers route to the camera permission flow or the parking page instead
                // of instantiating loadClass.
                if(loadID.equals("CameraLoad"))
                {
                    checkPermissions();
                }
                else if (loadID.equals("ParkingLoad"))
                {
                    Common.loadUrl(this, getString(R.string.parking_url));
                }
                else
                {
                    // The drawer is unlocked and closed so that the requested screen is visible.
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mDrawer.closeDrawers();

                    // Insert the fragment by replacing any existing fragment
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment newFragment = (Fragment) loadClass.newInstance();
                    // Bind arguments to the fragment
                    if(loadID.length() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MainAcitivity_To_Detail", loadID);
                        newFragment.setArguments(bundle);
                    }
                    fragmentManager.beginTransaction().replace(R.id.flContent, newFragment).commit();
                }

                // Cleared so that the next onResume does not open the same screen again.
                loadID = "";
                loadClass = null;
            } catch (Exception e) {}
        }

        // A "screenview" event with screen_name "menu_view" is logged on every resume.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "menu_view");
        mFirebaseAnalytics.logEvent("screenview", bundle);
    }

    @Override
    public void onChange(@NonNull Object element) {
        long now = System.currentTimeMillis() / 1000L;


        String[] kinds = new String[]{"push", "inbox"};
        messages = Realm.getDefaultInstance().where(Message.class)
                .in("kind", kinds)
                .lessThan("sendAt", now)
                .findAllSorted("sendAt", Sort.DESCENDING);

        messages = filter(messages);
        messageCount = messages.size();
        updateNewsBadge();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //This handles clicking of toolbar buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both home ids act like the back button, then return false.
            case R.id.home:
            case android.R.id.home:
                //If the back button was clicked
                onBackPressed();
                return false;

            case R.id.next:
                //Nothing for now
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unread count = messageCount - NEWS_COUNT, clamped at 0. For example, 7 messages with 5
     * stored shows "2", and 7 with 9 stored gives -2, clamped to 0, which hides the badge.
     */
    public void updateNewsBadge() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int               newsCount         = sharedPreferences.getInt("NEWS_COUNT", 0);
        int               count             = messageCount - newsCount;

        if (count < 0) { count = 0; }

        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeText.setText("" + count);
        } else {
            badgeView.setVisibility(View.GONE);
            badgeText.setText("");
        }
    }

    /**
     * Keeps only messages whose kind is "inbox" or "push", sorts them by Message's own ordering,
     * then reverses that order.
     */
    private List<Message> filter(List<Message> messages)
    {
        List<Message> result = new ArrayList<Message>();

        for (Message message : messages) {
            String kind = message.getKind();
            if (kind.equals("inbox") || kind.equals("push")) {
                result.add(message);
            }
        }

        // Sorting and then reversing yields descending natural order.
        Collections.sort(result);
        Collections.reverse(result);

        return result;
    }

    /**
     * The camera needs both storage read and camera permission. When neither permission needs a
     * rationale, the request is made directly; otherwise a dialog explains the request first, and
     * its OK button makes it. With both permissions already granted, the camera fragment loads at
     * once. The result of a request arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("App Needs To Use Your Camera")
                        .setMessage("Downtown Overland Park wants to access your device Camera and Photo Library to help you start editing photos.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else {
            loadFragment(new CameraFragment(), false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST: {
                // grantResults follows the request order, READ_EXTERNAL_STORAGE then CAMERA. The
                // camera opens only when both are granted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    loadFragment(new CameraFragment(), true);
                }
            }
        }
    }

    /**
     * Runs the same request-or-dialog flow as checkPermissions but loads nothing itself. It
     * returns true when either permission is missing and false when both are granted.
     */
    public boolean needsCameraPermissions() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("App Needs To Use Your Camera")
                        .setMessage("Downtown Overland Park wants to access your device Camera and Photo Library to help you start editing photos.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

            return true;
        }

        return false;
    }

    /**
     * Handles on start
     */
    @Override
    protected void onStart() {
        applicationWillEnterForeground();
        super.onStart();
    }

    /**
     * Acts only after a recorded trip to the background. The flag is cleared first so each return
     * triggers one refresh, and the refresh happens only for a logged-in user.
     */
    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
            User   user     = User.current(getContext());
            Boolean loggedIn = user.loggedIn();

            if (loggedIn) {
                Api.refreshAll(getContext());
                Log.e("REFRESH", "REFRESH");
            }
        }
    }

    /**
     * Handles on stop
     */
    @Override
    protected void onStop() {
        // Background is checked after super.onStop.
        super.onStop();
        applicationDidEnterBackground();
    }


    /**
     * Marks the app as backgrounded only if the window had no focus when the activity stopped.
     */
    public void applicationDidEnterBackground() {
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }

    }

    /**
     * Handles back pressed
     */
    @Override
    public void onBackPressed() {
        if(this instanceof MainActivity) {
        } else {
            // easier window focused handle
            // if our activity is opened back pressed is not working
            // it will only lose focus
            // if we are switcing back it doesnt have focus until we switch back
            // so for this time we are not open second activity
            isBackPressed = true;
        }
        // With no back-stack entries, back closes the app if the drawer is open; otherwise it
        // reopens the drawer and locks it.
        int backCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backCount == 0) {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                super.onBackPressed();
            } else {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                mDrawer.openDrawer(GravityCompat.START);
            }
        } else {
            // The count is read before the pop. With 1 entry, nothing remains after the pop, so
            // the menu icon returns; with more entries, the back icon shows.
            if (backCount == 1) {
                mToolbar.setNavigationIcon(R.drawable.menu_icon);
                mToolbar.setContentInsetStartWithNavigation(0);
            } else {
                mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
                mToolbar.setContentInsetStartWithNavigation(0);
            }
            // popBackStack is asynchronous, so the icon set above reflects the state expected
            // after the pop.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Handles focus change
     *
     * @param hasFocus whether the window now has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Records the new focus state for applicationDidEnterBackground.
        isWindowFocused = hasFocus;


        // After a back press, a focus loss is recorded as focused, so the following onStop does
        // not mark the app as backgrounded.
        if(isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }
}
