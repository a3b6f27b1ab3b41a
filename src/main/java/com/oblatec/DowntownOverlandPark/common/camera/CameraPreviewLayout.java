/*
 * A FrameLayout that always measures itself as a square, so a camera preview placed inside gets
 * equal width and height.
 */
package com.oblatec.DowntownOverlandPark.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreviewLayout extends FrameLayout {
    public CameraPreviewLayout(Context context) {
        super(context);
    }

    public CameraPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // When neither spec gives a size, measure normally and then shrink to the smaller measured
        // side.
        if (widthSize == 0 && heightSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int sizeDimension = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(sizeDimension, sizeDimension);
        } else {
            int size;
            // A zero side takes the other side, so 1080 by 0 gives a 1080 square; otherwise the
            // smaller side wins, so 1080 by 1920 gives 1080.
            if (widthSize == 0 || heightSize == 0) {
                size = Math.max(widthSize, heightSize);
            } else {
                size = Math.min(widthSize, heightSize);
            }

            // An EXACTLY spec makes the parent class and its children measure to the square size.
            int newSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(newSpec, newSpec);
        }
    }
}
