package com.oblatec.DowntownOverlandPark.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview upright. It is as wide as its parent and as tall as the preview's
 * shape makes it, so a square parent cuts off its bottom.
 */
public class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public PreviewSurfaceView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Preview sizes are landscape; turned upright their width becomes the height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        setMeasuredDimension(width, width * size.width / size.height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CAMERA", "preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
