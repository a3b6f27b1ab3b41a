/*
 * Stand-in for the Urban Airship push service's com.urbanairship.UAirship, a sign-up service
 * that is not rebuilt here: takeOff hands the ready callback an instance at once, whose push
 * manager keeps the notification switch.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {
    private final PushManager pushManager = new PushManager();

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static class PushManager {
        private boolean userNotificationsEnabled;

        public void setUserNotificationsEnabled(boolean enabled) {
            this.userNotificationsEnabled = enabled;
        }
    }

    public static void takeOff(Application application, OnReadyCallback callback) {
        callback.onAirshipReady(new UAirship());
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
