/*
 * Each grid cell is an ImageView of 100 dp square, cropped to its center, showing a bitmap that
 * BitmapHelper decodes from the photo's file at about that size. Cells are reused through
 * convertView, but every getView call decodes the file again; no bitmap is cached.
 */
package com.oblatec.DowntownOverlandPark.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblatec.DowntownOverlandPark.common.camera.BitmapHelper;
import com.oblatec.DowntownOverlandPark.common.camera.ImageData;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;

import java.util.List;

/**
 * Grid adapter showing a square thumbnail of each photo.
 */
public class CameraRollAdapter extends BaseAdapter {

    private static final int THUMB_SIZE_DP = 100;

    private final Context context;
    private final List<ImageData> imageDataList;

    public CameraRollAdapter(Context context, List<ImageData> imageDataList) {
        this.context = context;
        this.imageDataList = imageDataList;
    }

    @Override
    public int getCount() {
        return imageDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates ImageViews.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // At 480 dpi, 100 dp is 300 pixels. That value is both the cell size and the smallest size
        // the decoder keeps, so a 4000×3000 photo decodes with inSampleSize 8, to 500×375, since
        // 16 would give 250×187.
        int size = (int) Common.convertDpToPixel(THUMB_SIZE_DP, context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(BitmapHelper.decodeSampledBitmapFromImageData(imageDataList.get(position), size, size));
        return imageView;
    }
}
