/*
 * Contract for an indicator bound to a ViewPager. It hears page changes itself and also takes an
 * extra listener, a start page and refresh calls.
 */
package com.dalsarex.bhramar.updates.ui;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void notifyDataSetChanged();
}
