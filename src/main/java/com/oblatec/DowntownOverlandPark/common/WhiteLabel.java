/*
 * Starts the app process. It initializes the Facebook, Fresco and Joda-Time libraries and sends
 * device and package details through Common. It then sets up the Realm database and the default
 * Calligraphy font, makes sure a user exists before refreshing data through Api, and finally
 * starts Urban Airship push with user notifications turned on. The context field keeps the
 * application context for use inside the callbacks.
 */
package com.oblatec.DowntownOverlandPark.common;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.interfaces.Callback;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.data.User;
import com.oblatec.DowntownOverlandPark.networking.Api;
import com.urbanairship.UAirship;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.danlew.android.joda.JodaTimeAndroid;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class WhiteLabel extends Application {

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Fresco.initialize(this);
        JodaTimeAndroid.init(this);

        context = getApplicationContext();

        /* Upload device information. */
        try {
            // getPackageInfo throws a checked NameNotFoundException, and any failure here is only
            // printed so startup carries on.
            Common.uploadDeviceInfo(context, getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Realm.init(this);
        // If the stored schema no longer matches the model classes, Realm deletes the local
        // database instead of requiring a migration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(context.getString(R.string.font_rokkit_medium)).setFontAttrId(R.attr.fontPath).build());

        User user = User.current(context);
        // A user who is not logged in is first set up as anonymous, and the refresh then runs only
        // from that callback; a logged-in user refreshes at once.
        if (!user.loggedIn()) {
            user.anonymous(context, new Callback() {
                @Override
                public void callback() {
                    Api.refreshAll(context);
                }
            });
        } else {
            Api.refreshAll(context);
        }

        UAirship.takeOff(this, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                airship.getPushManager().setUserNotificationsEnabled(true);
            }
        });
    }
}
