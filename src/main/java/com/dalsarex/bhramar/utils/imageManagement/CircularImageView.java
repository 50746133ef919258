/*
 * Clips an ImageView's drawing to the largest circle centred in the view, rebuilding one reused
 * path on every draw.
 */
package com.dalsarex.bhramar.utils.imageManagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to a circle.
 */
public class CircularImageView extends ImageView {

	/**
	 * Reused, and reset before each draw, because the view's size may change between draws.
	 */
	private Path clip = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clip.reset();
		// Radius is half the shorter side, so a 200x100 view gets a circle of radius 50 centred at
		// (100, 50).
		clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving and later restoring keeps the clip from affecting drawing that follows on the
		// same canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
