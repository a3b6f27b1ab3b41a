/*
 * run starts the backend with port 0 and a JSON data file, hands its base url to the app through
 * the dtop.baseUrl property, and waits until ten ApiEtag rows are stored. With a link, it runs
 * DummyActivity on that link and takes the intent it starts; without one, it opens MainActivity
 * directly. After the main looper has had time to settle, it prints the toolbar title and every
 * visible text, then renders the window to a PNG.
 */
package com.oblatec.DowntownOverlandPark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.oblatec.DowntownOverlandPark.common.ui.DummyActivity;
import com.oblatec.DowntownOverlandPark.networking.ApiEtag;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as Android does, under Robolectric, against the stand-in backend
 * (stubs/backend/Backend.java) with a data file, opens the launcher activity or DummyActivity
 * with a dtop:// link, prints what the screen shows and writes target/screen.png.
 *   mvn test -Dtest=AppRun [-Dlink=dtop://event] [-Ddata=stubs/backend-data.json]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(0, new File(System.getProperty("data", "stubs/backend-data.json")));
        System.setProperty("dtop.baseUrl", backend.baseUrl());

        RuntimeEnvironment.getApplication();
        // Waits for ten ApiEtag rows, for three seconds at most. If fewer arrive, run carries on
        // with whatever data is stored.
        idle(() -> Realm.getDefaultInstance().where(ApiEtag.class).findAll().size() == 10);

        String link = System.getProperty("link", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!link.isEmpty()) {
            // setup drives the activity through create, start and resume. getNextStartedActivity
            // then returns the intent it started, or null if it started none.
            DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            intent = shadowOf(dummy).getNextStartedActivity();
            if (intent == null) {
                System.out.println("The link opens no screen.");
                return;
            }
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A condition that is never true runs all thirty rounds, giving the screen the full three
        // seconds to settle.
        idle(() -> false);

        System.out.println("Toolbar: " + ((MainActivity) activity).mToolbar_title.getText());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);

        // The decor view must be laid out by now, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for three seconds at most. */
    private static void idle(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Thirty rounds of idling plus a 100 ms sleep make up the three-second cap. The condition
        // is checked before each round, so one that already holds returns at once.
        for (int i = 0; i < 30 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so only labels that show something are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
