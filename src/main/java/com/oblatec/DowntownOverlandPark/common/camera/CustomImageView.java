/*
 * Turns a drag into a move of the frame image. On touch down the current matrix and finger
 * position are saved, and each move rebuilds the matrix from that saved copy plus the finger's
 * total offset, then applies it as the image matrix. setMatrix only seeds the matrix the next drag
 * starts from: it does not call setImageMatrix, so what is drawn changes only on the next move.
 */
package com.oblatec.DowntownOverlandPark.common.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The frame laid over a photo. While enabled, a drag moves it through its image matrix, starting
 * from the matrix given by setMatrix.
 */
public class CustomImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch unconsumed, so other handlers can take
        // it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Starting each move from savedMatrix keeps the offsets from adding up: a finger
                // at +10 and then +25 pixels gives a shift of 25, not 35.
                matrix.set(savedMatrix);
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                setImageMatrix(matrix);
                break;
        }
        // Returning true for every action, down included, is what keeps the following moves coming
        // to this view.
        return true;
    }
}
