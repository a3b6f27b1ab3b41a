/*
 * Settings are kept as strings in the default shared preferences, and uploadDeviceInfo uses them
 * to keep one device id across launches before posting an Installation through Api.save. Each
 * analytics helper builds a Bundle and logs one named Firebase event. The link helpers either
 * start a view intent or rewrite spans so that taps reach a listener. The media query and package
 * checks read the device and return plain results.
 */
package com.oblatec.DowntownOverlandPark.common.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblatec.DowntownOverlandPark.common.camera.ImageData;
import com.oblatec.DowntownOverlandPark.common.interfaces.SpannableTextClickListener;
import com.oblatec.DowntownOverlandPark.data.Installation;
import com.oblatec.DowntownOverlandPark.networking.Api;
import com.oblatec.DowntownOverlandPark.networking.ApiCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTimeZone;

/**
 * Static helpers shared by the screens: stored settings, device info, analytics, links and dialogs.
 */
public class Common {

    /**
     * commit writes to storage before returning, and its boolean result is dropped.
     */
    public static void saveData(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getData(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Each call returns a fresh random id. Only uploadDeviceInfo makes one stick, by storing it.
     */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Posts this device's Installation; its device token is made once and kept under DEVICE_UUID.
     */
    public static void uploadDeviceInfo(Context context, String packageName, PackageInfo packageInfo) {
        // getUuid runs on every call because it is the default argument, but its value is used
        // only when no DEVICE_UUID is stored yet. Saving it back right away makes that first value
        // permanent.
        String uuid = getData(context, "DEVICE_UUID", getUuid());
        saveData(context, "DEVICE_UUID", uuid);

        Installation installation = new Installation();
        installation.setUuid(uuid);
        installation.setTimeZone(TimeZone.getDefault().getID());
        installation.setVersion(packageInfo.versionName);
        installation.setAppID(packageName);
        installation.setDeviceName(Build.MODEL);
        installation.setDeviceVersion(Build.VERSION.SDK_INT);

        // The callback only logs the id it is given; nothing from it is stored.
        Api.save(context, Installation.class, installation, new ApiCallback() {
            @Override
            public void complete(String newId) {
                Log.d("INSTALLATION", newId);
            }
        });
    }

    /**
     * Sets the default zone of both java.util and Joda-Time.
     */
    public static void setTimeZone(String timeZone) {
        // An unknown id makes TimeZone fall back to GMT, while DateTimeZone.forID throws. In this
        // order, a bad id therefore changes the java.util default but leaves Joda's unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        DateTimeZone.setDefault(DateTimeZone.forID(timeZone));
    }

    /**
     * Clears the time fields in the current default zone, so the result depends on setTimeZone
     * having run. For example, a date at 15:42 becomes 00:00:00.000 of the same calendar day.
     */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi / 160 is the density scale: at 480 dpi, 10 dp gives 10 × 3 = 30 pixels. The
        // float literal keeps the division from truncating, so 420 / 160 stays 2.625 rather than
        // 2.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static void trackView(Context context, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(context).logEvent("screenview", bundle);
    }

    public static void trackEvent(Context context, String contentType, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
    }

    public static void trackShare(Context context, String method, String id, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("item_id", id);
        bundle.putString("content_url", url);
        FirebaseAnalytics.getInstance(context).logEvent("share", bundle);
    }

    /**
     * Opens the url in the browser.
     */
    public static void loadUrl(Context context, String url) {
        // A url with no app to handle it makes startActivity throw ActivityNotFoundException, and
        // nothing here catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Replaces each link span with one drawn without an underline whose tap goes to the listener
     * with the link's url.
     */
    public static Spannable stripUnderlinesWithClickableSpan(final SpannableTextClickListener listener, Spannable spannable) {
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // the iteration. Each new span reuses the old start, end and flags, so it covers exactly
        // the same text.
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The captured loop variable gives each click its own link's url, even though
                    // that URLSpan has been removed from the text.
                    listener.onClick(widget, span.getURL());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Calling super first keeps the link color; only the underline is switched
                    // off.
                    ds.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        return spannable;
    }

    /**
     * The device's images, newest first.
     */
    public static ArrayList<ImageData> getCameraImagePaths(Context context) {
        ArrayList<ImageData> images = new ArrayList<>();
        // Only the DATA column is fetched, newest DATE_ADDED first, and getString(0) reads that
        // single column. A null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(new ImageData(cursor.getString(0)));
            }
            cursor.close();
        }
        return images;
    }

    public static boolean twitterInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, "com.twitter.android");
    }

    public static boolean facebookAppInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, "com.facebook.katana");
    }

    public static boolean instagramAppInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, "com.instagram.android");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
     * becomes false. Flags 0 asks for no extra detail.
     */
    private static boolean appInstalledOnDevice(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An OK-only dialog. A null listener still lets OK close it.
     */
    public static void showCustomDialogOkButton(Context context, String message, String title, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }
}
