/*
 * Declares what an activity offers for a sliding side menu: setting the view behind the content by
 * layout id or view, reaching the menu, and switching between content, primary and secondary
 * menus.
 */
package com.dalsarex.bhramar.utils.swipeui;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean b);

}
