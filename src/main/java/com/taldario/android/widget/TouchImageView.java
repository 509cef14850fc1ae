/*
 * Zooms and pans by driving its own zoomMatrix under ScaleType.MATRIX while scale is above 1, and
 * hands drawing back to the original scale type when scale returns to 1. The scale detector feeds
 * zoom and single-finger moves feed pan; zoom also ends in pan, which keeps the image centred or
 * edge to edge before applying the matrix. setScaleType and setImageDrawable reset scale to 1, so
 * the next pinch starts again from the view's current base look.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x) and pans with one while zoomed. At 1x it
 * shows the image with the scale type it was given.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix zoomMatrix = new Matrix();
	private float scale = 1f;
	private ScaleType baseType;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	private void zoom(float factor, float focusX, float focusY) {
		Drawable d = getDrawable();
		// Without a drawable or a laid-out size there is nothing to map, so the gesture is
		// ignored.
		if (d == null || getWidth() == 0) {
			return;
		}
		if (scale == 1f) {
			// Start from the matrix that shows the image as the base scale type does.
			baseType = getScaleType();
			if (baseType == ScaleType.FIT_XY) {
				// For FIT_XY the stretch from intrinsic size to view size is built here, so the
				// zoomed image starts where the stretched one was.
				RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				RectF dst = new RectF(0, 0, getWidth(), getHeight());
				zoomMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
			} else {
				zoomMatrix.set(getImageMatrix());
			}
			// super skips this class's override, which would reset scale.
			super.setScaleType(ScaleType.MATRIX);
		}
		// Example: at scale 3.5 a factor of 1.5 gives 5.25, clamped to 4, so the matrix is scaled
		// by 4 / 3.5, about 1.14, and scale stays in step with the matrix.
		float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = next / scale;
		scale = next;
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		// Math.max makes the lower clamp exactly 1f, so this test holds when fully zoomed out; the
		// base type then draws again and zoomMatrix is rebuilt on the next zoom.
		if (scale == 1f) {
			super.setScaleType(baseType);
			return;
		}
		pan(0, 0);
	}

	/** Moves the zoomed image by dx, dy, keeping it over the view. */
	private void pan(float dx, float dy) {
		zoomMatrix.postTranslate(dx, dy);
		RectF r = imageRect();
		// Per axis, an image no larger than the view is centred, otherwise a gap at either edge is
		// closed. Example: view 1000 wide, image 800 wide with left at 50 gives (1000 - 800) / 2 -
		// 50 = 50; image 2000 wide with left at 30 gives -30.
		float fixX = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float fixY = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		zoomMatrix.postTranslate(fixX, fixY);
		setImageMatrix(zoomMatrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		zoomMatrix.mapRect(r);
		return r;
	}

	/**
	 * Whether the zoomed image can still pan: direction above 0 towards its right edge, below 0
	 * towards its left edge.
	 */
	public boolean canPanHorizontally(int direction) {
		if (scale <= 1f || getDrawable() == null) {
			return false;
		}
		RectF r = imageRect();
		// The one-pixel margin keeps float rounding at a clamped edge from reporting room to pan.
		return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		scale = 1f;
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The base type is restored first so the new drawable is not shown through the old zoom
		// matrix.
		if (scale > 1f) {
			scale = 1f;
			super.setScaleType(baseType);
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning waits while a pinch is in progress or two fingers are down, so moves of the
			// zoom focus are not also read as drags.
			if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				pan(event.getX() - lastX, event.getY() - lastY);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, lastX and lastY move to the other pointer (index 1 if index 0
			// lifted, else 0), so the next move does not pan by the distance between fingers.
			int up = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(up);
			lastY = event.getY(up);
			break;
		}
		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}
}
