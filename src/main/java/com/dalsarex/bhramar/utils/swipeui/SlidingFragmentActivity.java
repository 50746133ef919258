package com.dalsarex.bhramar.utils.swipeui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * A SherlockFragmentActivity with a SlidingMenu. setContentView gives the content, and
 * setBehindContentView the menu; both must be called in onCreate.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity implements SlidingActivityBase {

	private SlidingActivityHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Also finds views of the menu, which fragments need before the menu is in the window.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null || mHelper == null)
			return v;
		return mHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		super.setContentView(v, params);
		mHelper.registerAboveContentView(v);
	}

	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		mHelper.setBehindContentView(v);
	}

	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	public void toggle() {
		mHelper.toggle();
	}

	public void showContent() {
		mHelper.showContent();
	}

	public void showMenu() {
		mHelper.showMenu();
	}

	public void showSecondaryMenu() {
		mHelper.showSecondaryMenu();
	}

	/**
	 * Only in onCreate: true makes the action bar slide with the content.
	 */
	public void setSlidingActionBarEnabled(boolean b) {
		mHelper.setSlidingActionBarEnabled(b);
	}

	/**
	 * Back closes an open menu first.
	 */
	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing())
			showContent();
		else
			super.onBackPressed();
	}
}
