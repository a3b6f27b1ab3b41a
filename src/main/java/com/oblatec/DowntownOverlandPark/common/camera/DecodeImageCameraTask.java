/*
 * Turns camera picture bytes into a 640 by 640 bitmap off the main thread. doInBackground decodes
 * through BitmapHelper, rotates the image upright, crops it and scales it. For the front camera it
 * also mirrors the image and crops to the visible preview height. onPostExecute passes the result
 * to the listener on the UI thread.
 */
package com.oblatec.DowntownOverlandPark.common.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

public class DecodeImageCameraTask extends AsyncTask<Void, Void, Bitmap> {

    private byte[] data;
    private int layoutHeight;
    private int surfaceViewHeight;
    private int imageWidth;
    private int imageHeight;
    private boolean backCameraInUse;

    private DecodeBitmapListener decodeBitmapListener;

    public DecodeImageCameraTask(byte[] data, int layoutHeight, int surfaceViewHeight, int imageWidth, int imageHeight, boolean backCameraInUse, DecodeBitmapListener listener) {
        this.data = data;
        this.layoutHeight = layoutHeight;
        this.surfaceViewHeight = surfaceViewHeight;
        this.decodeBitmapListener = listener;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.backCameraInUse = backCameraInUse;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Asks for a garbage collection before the large bitmaps are allocated.
        System.gc();

        Bitmap decodedBitmap = BitmapHelper.decodeSampledBitmapFromByteArray(data, imageWidth, imageHeight);
        Bitmap returnedBitmap;

        if (backCameraInUse) {
            Bitmap portrait = BitmapHelper.rotateBitmap(decodedBitmap, 90F, layoutHeight, surfaceViewHeight);
            // For the back camera, the rotated image is center-cropped to a square before scaling.
            Bitmap cropped = cropToSquare(portrait);
            returnedBitmap = Bitmap.createScaledBitmap(cropped, 640, 640, false);
        } else {
            Bitmap portrait = BitmapHelper.rotateBitmap(decodedBitmap, 270);
            Bitmap flipped = BitmapHelper.flip(portrait);

            int w = flipped.getWidth();
            int h = flipped.getHeight();

            // Crop height follows the share of the surface shown by the layout: layout 1080,
            // surface 1920 and h 1920 give 1080.
            int croppedH = (int) ((float) (layoutHeight * h) / surfaceViewHeight);

            /* Offset the crop by a fixed amount scaled to the screen density. */

            float offset = -48F;

            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // Scaling by density moves the crop up by 48 dp, so at density 3 it becomes -144
            // pixels.
            offset *= metrics.density;

            int top = (int) offset;

            // With w 1080, h 1920 and density 3, top = -144 + 960 - 540 = 276.
            if (w >= h) {
                top += w / 2 - h / 2;
            } else {
                top += h / 2 - w / 2;
            }

            /* Keep the crop origin inside the bitmap. */

            if (top < 0) {
                top = 0;
            }

            Bitmap cropped = Bitmap.createBitmap(flipped, 0, top, w, croppedH);
            returnedBitmap = Bitmap.createScaledBitmap(cropped, 640, 640, false);
        }

        Log.d("decode", "decode_complete");

        // Dropping the byte array lets it be collected while the task object lives on.
        data = null;

        return returnedBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        decodeBitmapListener.onDecodeBitmapCompletion(bitmap);
    }

    public interface DecodeBitmapListener {
        void onDecodeBitmapCompletion(Bitmap bitmap);
    }

    /**
     * Cuts the largest centered square, so 1920 by 1080 gives x 420, y 0 and a 1080 square; the
     * negative offset on the shorter axis is clamped to 0.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth;
        int newHeight;

        if(height > width) {
            newWidth = width;
            newHeight = width;
        } else {
            newWidth = height;

            newHeight = height;
        }

        int x = (width - height)  / 2;

        if (x < 0) {
            x = 0;
        }

        int y = (height - width) / 2;

        if (y < 0) {
            y = 0;
        }

        return Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight);
    }
}
