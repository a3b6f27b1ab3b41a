/*
 * Shows an image that the user can pan and zoom inside its parent. onTouch drives a Matrix through
 * three modes: one finger drags, two fingers pinch-zoom about their midpoint, and a double tap
 * animates between originalScale and maxScale times originalScale. savedMatrix snapshots the
 * matrix when a gesture starts, so each move is reapplied from that snapshot, and translate clamps
 * the result against the parent's size. maxScale is 0 until set, and touches are swallowed while a
 * zoom animation runs.
 */
package com.oblatec.DowntownOverlandPark.common.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MapImageView extends ImageView implements
		android.view.View.OnTouchListener {

	GestureDetector mGestureDetector;

	/**
	 * This is the lowest zoom a pinch or double tap allows; the upper bound is maxScale multiplied
	 * by this value.
	 */
	public float originalScale = 1f;
	public float maxScale;

	private static final int ANIM_DURATION = 500;

	private Matrix matrix = new Matrix();

	private Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private float[] lastEvent = null;
	private boolean isAnimationInProgress = false;

	ObjectAnimator mAnimation;

	public MapImageView(Context context) {
		super(context);
		initialSetUp();
	}

	public MapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialSetUp();
	}

	public MapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialSetUp();
	}

	private void initialSetUp() {
		setOnTouchListener(this);

		mGestureDetector = new GestureDetector(getContext(),
				new GestureListener());
	}

	public boolean onTouch(View v, MotionEvent event) {
		getParent().requestDisallowInterceptTouchEvent(true);
		
		// Every event is consumed but ignored while a double-tap zoom animates, so touch handling
		// never rewrites the matrix under the animator.
		if (isAnimationInProgress)
			return true;
		// The detector sees each event before the switch so it can recognise a double tap
		// alongside the drag handling.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			lastEvent = null;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers 10 px or less apart stay in drag mode, which keeps the pinch ratio from
			// resting on a near-zero start distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			lastEvent = new float[4];
			lastEvent[0] = event.getX(0);
			lastEvent[1] = event.getX(1);
			lastEvent[2] = event.getY(0);
			lastEvent[3] = event.getY(1);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture; the finger left down moves nothing until a
			// new touch begins.
			mode = NONE;
			lastEvent = null;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// The matrix is reset to the snapshot and given the total offset from the touch
				// start, so the image follows the finger's overall movement.
				matrix.set(savedMatrix);
				translate(event.getX() - start.x, event.getY() - start.y);
				setImageMatrix(matrix);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio is relative to the pinch start. Example: with originalScale 1,
					// maxScale 3 and current scale 2, fingers twice as far apart give newScale 4,
					// so scale is clamped to 1.5 and the result is exactly 3.
					float scale = (newDist / oldDist);

					float[] values = new float[9];
					matrix.getValues(values);
					float currentScale = values[Matrix.MSCALE_X];
					float newScale = currentScale * scale;

					if (newScale <= originalScale) {

						scale = originalScale / currentScale;
					} else if (newScale >= (maxScale * originalScale)) {

						scale = (maxScale * originalScale) / currentScale;

					}

					matrix.postScale(scale, scale, mid.x, mid.y);
					setImageMatrix(matrix);
					// Scaling about the midpoint can pull an edge inside the parent; translating
					// by zero re-clamps the offset into bounds.
					translate(0, 0);
					setImageMatrix(matrix);

				}
				return true;
			}
			break;
		}
		return true;

	}

	/**
	 * Adds dx and dy to the matrix but bounds the offset. Horizontally it lies between the parent
	 * width minus the scaled drawable width and 0; vertically the bound uses the view height times
	 * scaleY over originalScale. Example: parent 400 and drawable 800 at scale 1 give minDx -400,
	 * so a drag to -500 is cut to -400.
	 */
	private void translate(float dx, float dy) {
		float[] values = new float[9];
		matrix.getValues(values);
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float scaleY = values[Matrix.MSCALE_Y];

		float scaledHeight = scaleY * getHeight();

		float newTransX = transX + dx;
		float newTransY = transY + dy;

		View parent = (View) this.getParent();

		float minDx = (parent.getWidth() - (getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X]));

		if (newTransX <= minDx) {

			dx = (minDx - transX);

		} else if (newTransX >= 0) {
			dx = (0 - transX);
		}

		float minDy = -(scaledHeight / originalScale) + parent.getHeight();
		if (newTransY <= minDy) {

			dy = (minDy - transY);

		} else if (newTransY >= 0) {

			dy = (0 - transY);

		}

		matrix.postTranslate(dx, dy);

	}

	public float getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Replaces the matrix with a plain scale about half the LayoutParams width and height, with no
	 * animation.
	 */
	public void zoomToInitialScale(float scaleToDisplay) {
		matrix = new Matrix();
		savedMatrix.set(matrix);
		matrix.postScale(scaleToDisplay, scaleToDisplay, getLayoutParams().width / 2,
				getLayoutParams().height / 2);
		setImageMatrix(matrix);
	}

	public void zoomToScale(float scaleToApply, float x, float y) {
		savedMatrix.set(matrix);
		matrix.postScale(scaleToApply, scaleToApply, x, y);
		translate(0, 0);

		// The animator gets its own copy as the end value, so later changes to matrix don't move
		// its target; it animates from the view's current image matrix.
		Matrix m = new Matrix();
		m.set(matrix);

		mAnimation = ObjectAnimator.ofObject(this, "imageMatrix",
				new MatrixEvaluator(), m);
		mAnimation.setDuration(ANIM_DURATION);
		mAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				isAnimationInProgress = true;
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				isAnimationInProgress = false;
				mAnimation = null;

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

		});
		mAnimation.start();
	}

	/**
	 * Above originalScale the factor returns the image to originalScale; otherwise it zooms to the
	 * maximum. Example: originalScale 1, maxScale 3 and scale 1 give factor 3.
	 */
	private void toggleMapScale(float x, float y) {
		float[] values = new float[9];
		matrix.getValues(values);
		float currentScale = values[Matrix.MSCALE_X];

		if (currentScale > (originalScale)) {
			zoomToScale(1 * (originalScale) / currentScale, x, y);

		} else {
			zoomToScale(1 * (maxScale * originalScale) / currentScale, x, y);

		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (!isAnimationInProgress)
				toggleMapScale(e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Blends each of the nine matrix entries linearly: a scale entry going from 1 to 3 is 1.5 at
	 * fraction 0.25.
	 */
	public class MatrixEvaluator implements TypeEvaluator<Matrix> {
		@Override
		public Matrix evaluate(float fraction, Matrix startValue,
				Matrix endValue) {
			float[] startFloats = new float[9];
			float[] endFloats = new float[9];
			float[] outValMatrix = new float[9];
			startValue.getValues(startFloats);
			endValue.getValues(endFloats);
			for (int i = 0; i < 9; ++i) {
				outValMatrix[i] = (1 - fraction) * startFloats[i] + endFloats[i] * fraction;
			}

			Matrix outMatrix = new Matrix();
			outMatrix.setValues(outValMatrix);
			return outMatrix;
		}
	}
}
