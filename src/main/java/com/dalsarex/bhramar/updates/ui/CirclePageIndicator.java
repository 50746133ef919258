/*
 * Draws a row of outlined circles, one per page of the attached ViewPager's adapter, and fills the
 * one at currentPage. It registers itself as the pager's page-change listener, so other code that
 * wants page events sets its listener here and receives each event after the indicator has updated
 * itself. All sizes derive from radius, 4 dp in pixels.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page filled. It listens to the pager itself and
 * passes page changes on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 4 dp in pixels, e.g. 8 px at density 2; the outline stroke is a third of it.
	 */
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
		paintPage.setStyle(Paint.Style.STROKE);
		paintPage.setStrokeWidth(radius / 3);
		paintPage.setColor(Color.GRAY);
		paintFill.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Attaching the same pager again does nothing, so the listener is not set twice.
		if (viewPager == view) {
			return;
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		// Starts on the pager's own current page rather than page 0.
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	private int getCount() {
		// 0 when there is no pager or adapter, so onMeasure sizes for no dots and onDraw draws
		// nothing.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot is 2r wide with a gap of r between dots, plus 1 px for truncation: 3 pages with
		// r = 8 give 48 + 16 + 1 = 65 px, plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 2 * radius + (getCount() - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = 3 * radius;
		// Centres a row of count * 3r - r pixels and moves to the first dot's centre: width 65, 3
		// pages, r = 8 give step 24, row 64, left 0.5 + 8 = 8.5.
		float left = (getWidth() - (count * step - radius)) / 2f + radius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, paintPage);
		}
		// Drawn after the outlines so the fill sits on top of the current page's circle.
		canvas.drawCircle(left + currentPage * step, cy, radius, paintFill);
	}
}
