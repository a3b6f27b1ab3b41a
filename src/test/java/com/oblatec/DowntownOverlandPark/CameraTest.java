/*
 * Runs the camera flow of MainActivity on Robolectric: shooting, the frame editor, the share
 * screen and the camera roll, along with a busy camera and lifecycle changes in mid-task.
 * JpegCamera is a shadow that replaces Camera. It shares two static fields with the tests: busy
 * makes open throw, and previewing holds the last camera whose preview started, so the test can
 * inspect the instance the app opened. The base class's @Before runs first and loads the backend,
 * then forgetFileProviderRoots empties FileProvider's cache. Each test then opens the app through
 * launch or startApp and drives it by clicking views and idling the main looper.
 */
package com.oblatec.DowntownOverlandPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.common.camera.PreviewSurfaceView;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.view.camera.CameraEditFragment;
import com.oblatec.DowntownOverlandPark.view.camera.CameraFragment;
import com.oblatec.DowntownOverlandPark.view.camera.CameraRollFragment;
import com.oblatec.DowntownOverlandPark.view.camera.CameraShareFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap compress and decode work on real pixels, so the JPEGs built
 * below decode to their true sizes. Config installs JpegCamera for every Camera in this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest extends AppTest {

    /** The device's camera, as the host hands it over: each picture a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because the app, not the test, opens the camera; startPreview stores it here so
         * the test can read its flash mode and preview state.
         */
        static Camera previewing;
        /** Set while another app holds the camera. */
        static boolean busy;
        /**
         * The Camera this shadow belongs to, handed to the jpeg callback and stored by
         * startPreview.
         */
        @RealObject
        private Camera camera;

        /**
         * While busy is set, opening throws a RuntimeException, as a failed connection to the
         * camera service does. Otherwise ShadowCamera.open records the id that
         * getLastOpenedCameraId returns.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        /**
         * Calls the base shadow first so isPreviewing still reports true, then records the camera.
         */
        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = camera;
        }

        /**
         * Skips the shutter and raw callbacks and calls the jpeg callback at once, inside the
         * click that asked for the picture, with a 640 by 480 JPEG.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(640, 480), camera);
        }
    }

    /**
     * A solid blue bitmap of the given size, compressed to JPEG at quality 90. It gives 640 by 480
     * shots for the shutter and a 2000 by 1500 photo for the roll.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** FileProvider keeps the roots it found first, while each test has its own storage folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of roots. Each test gets its own storage
        // folder, so emptying the map makes the next getUriForFile read the roots again for this
        // test's paths rather than match files against an earlier test's folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Unlike shown, this does not idle the looper, so it can serve as an idleUntil condition,
     * which does its own idling.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * A CameraInfo with only its facing set, enough for ShadowCamera.addCameraInfo.
     */
    private static Camera.CameraInfo facing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /**
     * A single scenario that runs through shooting, framing, saving, sharing and picking from the
     * roll, each step relying on the screen the step before left open.
     */
    @Test
    public void cameraTakesFramesSavesSharesAndPicksFromTheRoll() throws Exception {
        // Both permissions are granted up front, so the camera screen opens without asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Id 0 faces back and id 1 faces front; the switch-camera checks below rely on these ids.
        ShadowCamera.addCameraInfo(0, facing(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, facing(Camera.CameraInfo.CAMERA_FACING_FRONT));
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Declaring a flash lets the app show its flash toggle for the back camera.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = launch();

        activity.findViewById(R.id.camera_button).performClick();
        assertTrue(shown(activity) instanceof CameraFragment);
        // Robolectric never creates a surface on its own. Calling surfaceCreated on each callback
        // the preview registered is what makes the fragment open a camera and start the preview.
        PreviewSurfaceView preview = (PreviewSurfaceView) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The back camera, id 0, is the one opened first.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(JpegCamera.previewing).isPreviewing());

        ((CheckBox) activity.findViewById(R.id.cam_checkbox_toggle_flash)).setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, JpegCamera.previewing.getParameters().getFlashMode());
        // A switch moves to id 1, the front camera, and hides the flash toggle; a second switch
        // goes back to id 0 and shows it again.
        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toggle_flash).getVisibility());
        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggle_flash).getVisibility());

        // The shutter's picture, decoded to a square, goes to the editor.
        activity.findViewById(R.id.cam_image_button_snap).performClick();
        // The shot is handled after the click returns, so wait until the editor is in the frame,
        // then let its views settle.
        idleUntil(() -> current(activity) instanceof CameraEditFragment);
        shown(activity);
        // Both sides are 640: the square takes the shot's 640-pixel width, not its 480-pixel
        // height.
        assertEquals(640, CameraFragment.savedBitmap.getWidth());
        assertEquals(640, CameraFragment.savedBitmap.getHeight());
        assertNotNull(((ImageView) activity.findViewById(R.id.edit_image_view_picture)).getDrawable());

        ViewGroup frames = (ViewGroup) activity.findViewById(R.id.edit_image_mask_image_container);
        ImageView mask = (ImageView) activity.findViewById(R.id.edit_image_image_mask);
        // The editor offers 11 frames. Frame 0 sets a mask bitmap and the remove button sets it to
        // null. Frame 4 switches the mask to matrix scaling and enables it.
        assertEquals(11, frames.getChildCount());
        frames.getChildAt(0).performClick();
        assertNotNull(((BitmapDrawable) mask.getDrawable()).getBitmap());
        activity.findViewById(R.id.edit_remove_mask_thumb).performClick();
        assertNull(((BitmapDrawable) mask.getDrawable()).getBitmap());
        frames.getChildAt(4).performClick();
        assertEquals(ImageView.ScaleType.MATRIX, mask.getScaleType());
        assertTrue(mask.isEnabled());

        // The editor's next menu item moves on to the share screen.
        shadowOf(activity).clickMenuItem(R.id.next);
        assertTrue(shown(activity) instanceof CameraShareFragment);
        // The framed picture is the editor's 300dp square, drawn with its frame.
        assertEquals((int) Common.convertDpToPixel(300, activity), CameraEditFragment.savedBitmap.getWidth());
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.share_image_thumbnail);
        // The share thumbnail shows the framed bitmap the editor saved.
        assertEquals(CameraEditFragment.savedBitmap, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        // Storage that can't be written: nothing is saved or said to be.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // A plain file is put where the app's folder goes, so the folder can't be created and the
        // save fails. Deleting it afterwards lets the next save create the folder.
        folder.getParentFile().mkdirs();
        new FileOutputStream(folder).close();
        activity.findViewById(R.id.album).performClick();
        idleUntil(() -> "Image could not be saved.".equals(ShadowToast.getTextOfLatestToast()));
        folder.delete();

        activity.findViewById(R.id.album).performClick();
        idleUntil(() -> "Image saved.".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the folder holds exactly one non-empty .jpg, and the last
        // broadcast carries that file's uri.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(broadcasts.size() - 1).getData());
        // A second save of the same picture answers at once, without waiting, that it is saved
        // already.
        activity.findViewById(R.id.album).performClick();
        assertEquals("This image is saved already.", ShadowToast.getTextOfLatestToast());

        // Email opens a chooser around a send intent that carries the image as EXTRA_STREAM.
        activity.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Each row gives a button id name and the package it shares to. Without the package
        // installed, a tap shows a dialog saying the app is not installed. After the package is
        // installed, a tap starts a send intent aimed at that package with the image attached.
        String[][] apps = {{"twitter", "com.twitter.android"}, {"facebook", "com.facebook.katana"}, {"instagram", "com.instagram.android"}};
        for (String[] app : apps) {
            int button = activity.getResources().getIdentifier(app[0], "id", activity.getPackageName());
            activity.findViewById(button).performClick();
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertTrue(message.getText().toString().contains("not installed"));
            ShadowDialog.getLatestDialog().dismiss();

            PackageInfo installed = new PackageInfo();
            installed.packageName = app[1];
            shadowOf(packageManager).installPackage(installed);
            activity.findViewById(button).performClick();
            Intent send = shadowOf(activity).getNextStartedActivity();
            assertEquals(app[1], send.getPackage());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // The roll lists what MediaStore holds; a tap opens that photo in the editor.
        ContentValues values = new ContentValues();
        // MediaStore only records the row. The DATA column gives the path it reports for the
        // photo, and a 2000 by 1500 JPEG is written there so the roll has a real image to decode.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "roll.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = activity.getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(2000, 1500));
        }
        // Back to the camera screen, then on to the roll. Its grid lists the one photo, and
        // tapping it opens the editor. There the 2000-pixel-wide photo arrives 500 pixels wide, a
        // quarter of its width.
        activity.findViewById(R.id.go_back).performClick();
        shown(activity);
        activity.findViewById(R.id.photo_roll_btn).performClick();
        assertTrue(shown(activity) instanceof CameraRollFragment);
        GridView roll = (GridView) activity.findViewById(R.id.camera_roll_grid_view);
        assertEquals(1, roll.getCount());
        roll.performItemClick(roll.getChildAt(0), 0, 0);
        assertTrue(shown(activity) instanceof CameraEditFragment);
        // Read down to no less than the screen's width.
        assertEquals(500, CameraRollFragment.savedBitmap.getWidth());
    }

    /**
     * Failures and lifecycle changes that must leave the app on a working screen.
     */
    @Test
    public void aBusyCameraOrAShotOrSaveOutlivingTheScreenCrashesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // AsyncTask background work runs inline on the calling thread, so the decode and the save
        // start inside the clicks that trigger them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startApp();
        // The controller is kept so the test can pause, stop, restart and rotate the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // While busy, opening the camera throws. The screen stays on the camera fragment, and
        // snapping with no open camera leaves it there too.
        JpegCamera.busy = true;
        activity.findViewById(R.id.camera_button).performClick();
        assertTrue(shown(activity) instanceof CameraFragment);
        activity.findViewById(R.id.cam_image_button_snap).performClick();
        assertTrue(shown(activity) instanceof CameraFragment);
        JpegCamera.busy = false;

        // The shot is decoded as the app goes to the background; the editor shows on return.
        controller.pause().resume();
        activity.findViewById(R.id.cam_image_button_snap).performClick();
        // The activity is stopped before the looper runs, so the shot's result arrives while the
        // app is in the background. The editor is checked only after restart and resume.
        controller.pause().stop();
        shown(activity);
        controller.restart().resume();
        assertTrue(shown(activity) instanceof CameraEditFragment);

        // The save ends after a rotation has replaced the screen.
        shadowOf(activity).clickMenuItem(R.id.next);
        assertTrue(shown(activity) instanceof CameraShareFragment);
        // The save is started, then the rotation recreates the activity. controller.get() returns
        // the activity after the change, which must still show the share screen.
        activity.findViewById(R.id.album).performClick();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(shown(controller.get()) instanceof CameraShareFragment);
    }
}
