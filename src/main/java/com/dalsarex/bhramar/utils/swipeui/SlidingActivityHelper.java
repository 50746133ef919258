package com.dalsarex.bhramar.utils.swipeui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Does the work of a SlidingActivityBase activity: keeps the SlidingMenu, records the content and
 * behind views set in onCreate, and puts the menu into the window in onPostCreate.
 */
public class SlidingActivityHelper {

	private static final String MENU_OPEN = "SlidingActivityHelper.open";

	private Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	private View mViewBehind;
	private boolean mEnableSlide = true;
	private boolean mOnPostCreateCalled = false;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(mActivity);
	}

	/**
	 * Both the content view and the behind view must have been set by now.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		if (mViewBehind == null || mViewAbove == null) {
			throw new IllegalStateException("Both setBehindContentView must be called "
					+ "in onCreate in addition to setContentView.");
		}
		mOnPostCreateCalled = true;
		mSlidingMenu.attachToActivity(mActivity, mEnableSlide);
		if (savedInstanceState != null && savedInstanceState.getBoolean(MENU_OPEN))
			mSlidingMenu.showMenu();
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		if (mOnPostCreateCalled)
			throw new IllegalStateException("enableSlidingActionBar must be called in onCreate.");
		mEnableSlide = slidingActionBarEnabled;
	}

	/**
	 * Finds views of the menu and content before the menu is in the window.
	 */
	public View findViewById(int id) {
		return mSlidingMenu == null ? null : mSlidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(MENU_OPEN, mSlidingMenu.isMenuShowing());
	}

	public void registerAboveContentView(View v) {
		mViewAbove = v;
	}

	public void setBehindContentView(View view) {
		mViewBehind = view;
		mSlidingMenu.setMenu(mViewBehind);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}
}
