package com.oblatec.DowntownOverlandPark;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonObject;
import com.oblatec.DowntownOverlandPark.networking.ApiEtag;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import io.realm.Realm;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in backend on this machine with the data in stubs/ before the app starts
 * (robolectric.properties makes the app lazy), with its dates moved around today.
 */
public abstract class AppTest {
    protected static final ZoneId ZONE = ZoneId.of("America/Chicago");
    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        File data = new File("stubs/backend-data.json");
        if (backend == null) {
            backend = Backend.start(0, data);
            System.setProperty("dtop.baseUrl", backend.baseUrl());
        } else {
            backend.load(data);
        }
        // Three messages sent in the last days, one still to come; events on the next two days.
        long now = System.currentTimeMillis() / 1000L;
        List<JsonObject> messages = backend.rows("message");
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).addProperty("sendAt", i < 3 ? now - (3 - i) * 86400L : now + 30 * 86400L);
        }
        List<JsonObject> events = backend.rows("event");
        setStart(events.get(0), at(1, 18), at(1, 21));
        setStart(events.get(1), at(1, 21), at(1, 23));
        setStart(events.get(2), at(2, 10), at(2, 16));
        MainActivity.loadClass = null;
        MainActivity.loadID = "";
    }

    /** Seconds at the hour of the day that many days from today, in the app's zone. */
    protected static long at(int days, int hour) {
        return LocalDate.now(ZONE).plusDays(days).atTime(hour, 0).atZone(ZONE).toEpochSecond();
    }

    protected static void setStart(JsonObject event, long startAt, long endAt) {
        event.addProperty("startAt", startAt);
        event.addProperty("endAt", endAt);
    }

    /** Starts the app and waits until the answers to its refresh of all ten types are in Realm. */
    protected static void startApp() throws Exception {
        RuntimeEnvironment.getApplication();
        idleUntil(() -> Realm.getDefaultInstance().where(ApiEtag.class).findAll().size() == 10);
    }

    protected static MainActivity launch() throws Exception {
        startApp();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The fragment in MainActivity's content frame, once the looper has run for a second. */
    protected static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The url of the next activity the activity started. */
    protected static String startedUrl(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Taps the text's first link. */
    protected static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
