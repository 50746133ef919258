package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Slide-out menu for SlideoutActivity: prepare takes a picture of the calling screen; the
 * slide-out activity then shows its menu under that picture, moved aside by the given width.
 * A tap on the picture closes the slide-out.
 */
public class SlideoutHelper {

	private static Bitmap sCoverBitmap = null;
	private static int sWidth = -1;
	private static int sRefCount = 0;

	private Activity mActivity;
	private ImageView mCover;
	private boolean mRightToLeft = true;
	private boolean mClosed = false;

	public SlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Takes the picture of the view with the given id of the calling activity; width is how far the
	 * picture moves aside when the menu opens.
	 */
	public static void prepare(Activity activity, int id, int width) {
		if (sCoverBitmap != null && sRefCount == 0)
			sCoverBitmap.recycle();
		View view = activity.findViewById(id);
		sCoverBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(sCoverBitmap));
		sWidth = width;
	}

	public void activate(boolean rightToLeft) {
		mRightToLeft = rightToLeft;
		mClosed = false;
		mCover = new ImageView(mActivity);
		mCover.setScaleType(ImageView.ScaleType.FIT_XY);
		mCover.setImageBitmap(sCoverBitmap);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mActivity.addContentView(mCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		sRefCount++;
	}

	public void open() {
		mCover.setTranslationX(mRightToLeft ? -sWidth : sWidth);
	}

	public void close() {
		if (mClosed)
			return;
		mClosed = true;
		mCover.setTranslationX(0);
		sRefCount--;
		mActivity.finish();
		mActivity.overridePendingTransition(0, 0);
	}

	public static Bitmap getsCoverBitmap() {
		return sCoverBitmap;
	}

	public static int getRefcount() {
		return sRefCount;
	}
}
