package com.dalsarex.bhramar.utils.swipeui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A compact sliding menu: the content ("above") view lies over one or two menus ("behind"
 * views). Opening a menu moves the content aside by the menu width, so the menu shows beside the
 * content; a tap or swipe on the part of the content left visible closes it again.
 * <p>
 * Modes: LEFT puts the menu on the left, RIGHT puts it on the right, LEFT_RIGHT shows the menu on
 * the left and the secondary menu on the right. In LEFT and RIGHT mode showSecondaryMenu opens the
 * one menu there is. While sliding is enabled, a horizontal swipe from the edge on the menu side
 * opens it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int CLOSED = 0;
	private static final int MENU_OPEN = 1;
	private static final int SECONDARY_OPEN = 2;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mAboveFrame;

	private int mMode = LEFT;
	private int mState = CLOSED;
	private boolean mSlidingEnabled = true;
	// Part of the content that stays visible while a menu is open.
	private final int mBehindOffset;
	private final int mEdgeMargin;
	private final int mTouchSlop;

	private float mDownX, mDownY;
	private boolean mFromLeftEdge, mFromRightEdge, mIntercepting;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mBehindOffset = (int) (60 * density);
		mEdgeMargin = (int) (48 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mAboveFrame = new FrameLayout(context);
		addView(mMenuFrame);
		addView(mSecondaryFrame);
		// Added last, so the content is drawn over the menus.
		addView(mAboveFrame);
		updateVisibility();
	}

	/**
	 * Puts this menu into the activity. With slideWindow the whole window (action bar included)
	 * becomes the content; otherwise only the activity's content view does.
	 */
	public void attachToActivity(Activity activity, boolean slideWindow) {
		if (getParent() != null)
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup parent;
		View content;
		if (slideWindow) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
			content = parent.getChildAt(0);
		} else {
			parent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
			content = parent.getChildAt(0);
		}
		if (content != null) {
			parent.removeView(content);
			if (content.getBackground() == null && background != 0)
				content.setBackgroundResource(background);
		}
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (content != null)
			setContent(content);
	}

	public void setContent(View view) {
		putInto(mAboveFrame, view);
	}

	public void setMenu(View view) {
		putInto(mMenuFrame, view);
	}

	public void setSecondaryMenu(View view) {
		putInto(mSecondaryFrame, view);
	}

	public View getSecondaryMenu() {
		return mSecondaryFrame.getChildCount() == 0 ? null : mSecondaryFrame.getChildAt(0);
	}

	private void putInto(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		frame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT)
			throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
		mMode = mode;
		if (mState == SECONDARY_OPEN && mode != LEFT_RIGHT)
			mState = MENU_OPEN;
		refresh();
	}

	public void setSlidingEnabled(boolean b) {
		mSlidingEnabled = b;
	}

	public void showMenu() {
		mState = MENU_OPEN;
		refresh();
	}

	public void showSecondaryMenu() {
		mState = (mMode == LEFT_RIGHT && getSecondaryMenu() != null) ? SECONDARY_OPEN : MENU_OPEN;
		refresh();
	}

	public void showContent() {
		mState = CLOSED;
		refresh();
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return mState != CLOSED;
	}

	private void refresh() {
		updateVisibility();
		requestLayout();
		invalidate();
	}

	private void updateVisibility() {
		mMenuFrame.setVisibility(mState == MENU_OPEN ? View.VISIBLE : View.INVISIBLE);
		mSecondaryFrame.setVisibility(mState == SECONDARY_OPEN ? View.VISIBLE : View.INVISIBLE);
	}

	/** True when the open menu (or, when closed, the primary menu) sits on the left. */
	private boolean isOpenOnLeft() {
		if (mState == SECONDARY_OPEN)
			return false;
		return mMode != RIGHT;
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** How far the content is moved: positive to the right, negative to the left. */
	private int contentShift() {
		if (mState == CLOSED)
			return 0;
		return isOpenOnLeft() ? menuWidth() : -menuWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menuW = MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY);
		mMenuFrame.measure(menuW, h);
		mSecondaryFrame.measure(menuW, h);
		mAboveFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuW = menuWidth();
		if (mMode == RIGHT)
			mMenuFrame.layout(width - menuW, 0, width, height);
		else
			mMenuFrame.layout(0, 0, menuW, height);
		mSecondaryFrame.layout(width - menuW, 0, width, height);
		int shift = contentShift();
		mAboveFrame.layout(shift, 0, shift + width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIntercepting = false;
			mFromLeftEdge = false;
			mFromRightEdge = false;
			if (isMenuShowing()) {
				// Touches on the visible part of the content close the menu and never reach it.
				mIntercepting = isOverContent(mDownX);
				return mIntercepting;
			}
			mFromLeftEdge = mSlidingEnabled && mMode != RIGHT && mDownX <= mEdgeMargin;
			mFromRightEdge = mSlidingEnabled && mMode != LEFT && mDownX >= getWidth() - mEdgeMargin;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!isMenuShowing() && isEdgeSwipe(ev))
				mIntercepting = true;
			return mIntercepting;
		default:
			return mIntercepting;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// A down that no child takes comes here: keep the gesture when it may open a menu.
		if (action == MotionEvent.ACTION_DOWN)
			return mIntercepting || mFromLeftEdge || mFromRightEdge;
		if (action == MotionEvent.ACTION_MOVE && !mIntercepting && !isMenuShowing() && isEdgeSwipe(ev))
			mIntercepting = true;
		if (action == MotionEvent.ACTION_UP && mIntercepting) {
			float dx = ev.getX() - mDownX;
			if (isMenuShowing()) {
				showContent();
			} else if (Math.abs(dx) > menuWidth() / 4) {
				if (mFromLeftEdge && dx > 0)
					showMenu();
				else if (mFromRightEdge && dx < 0) {
					if (mMode == LEFT_RIGHT)
						showSecondaryMenu();
					else
						showMenu();
				}
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			mIntercepting = false;
		return true;
	}

	private boolean isOverContent(float x) {
		int shift = contentShift();
		return x >= shift && x <= shift + getWidth();
	}

	private boolean isEdgeSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy))
			return false;
		return (mFromLeftEdge && dx > 0) || (mFromRightEdge && dx < 0);
	}
}
