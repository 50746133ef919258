/*
 * matrix holds the current image transform and zoom its scale relative to the fitted size.
 * fitImage resets both and is run when the drawable or the view size changes, so each new image or
 * layout starts fitted. The scale listener multiplies the matrix by a clamped factor, the touch
 * handler pans, and applyMatrix snaps back to the fit whenever zoom has returned to 1.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted to the view, zooms with two fingers (1x to 4x of the
 * fitted size), pans with one finger while zoomed, and goes back to the fitted size on a double
 * tap.
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private float zoom = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamping then recomputing the factor keeps matrix and zoom in step: at zoom 3.5
				// a factor of 1.5 would give 5.25, which is clamped to 4, so the factor applied
				// becomes 4 / 3.5 ≈ 1.14.
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
				factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fitImage();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the image to fit inside the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		// zoom is reset even when there is nothing yet to fit.
		zoom = 1f;
		// setImageDrawable can run from the ImageView constructor before this class's fields are
		// initialised, so matrix may still be null; a zero size means layout has not happened yet.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Example: a 1000x500 view and a 2000x2000 image give min(0.5, 0.25) = 0.25, a 500x500
		// image shifted by (250, 0).
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f, (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before the pan logic.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger, outside a pinch and while zoomed; lastX and lastY are
			// updated on every move so each step moves by that event's delta.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void applyMatrix() {
		// At 1x any panning is discarded and the fitted position comes back.
		if (zoom <= 1f) {
			fitImage();
		} else {
			setImageMatrix(matrix);
			invalidate();
		}
	}
}
