/*
 * Watches the list's scrolling and triggers one load each time the end comes into view. The
 * constructor adds a footer row with a hidden spinner. onScroll first passes the event on to the
 * caller's listener. It then checks the Loader and, once the last rows show during a scroll, shows
 * the spinner and calls onLoadMore. No further load starts until complete() clears the flag.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * The load-more part of LoadMoreListView and PullAndLoadListView: when the user scrolls to the
 * last row it calls the list's onLoadMore, showing a spinner in the footer until complete().
 */
class LoadMoreFooter implements AbsListView.OnScrollListener {

	interface Loader {
		void onLoadMore();
		boolean hasListener();
	}

	/**
	 * This is package-private so that the owning list's setOnScrollListener can store the caller's
	 * listener here.
	 */
	AbsListView.OnScrollListener onScrollListener;
	private final Loader loader;
	/**
	 * Only complete() clears this, so onLoadMore is not called again on every scroll event while
	 * the end stays in view.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Kept so that a load starts only while the user scrolls, not when onScroll is called on an
	 * idle list.
	 */
	private int currentScrollState = SCROLL_STATE_IDLE;
	private final ProgressBar progressBarLoadMore;

	LoadMoreFooter(ListView list, Loader loader) {
		this.loader = loader;
		FrameLayout footer = new FrameLayout(list.getContext());
		progressBarLoadMore = new ProgressBar(list.getContext());
		progressBarLoadMore.setVisibility(View.GONE);
		footer.addView(progressBarLoadMore, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		list.addFooterView(footer, null, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null)
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (!loader.hasListener())
			return;
		// Everything fits on the screen: nothing more to scroll to.
		if (visibleItemCount == totalItemCount) {
			progressBarLoadMore.setVisibility(View.GONE);
			return;
		}
		// The footer counts as a row, so with first 10, visible 5 and total 15 the sum is 15,
		// which is at least 15, and the load starts.
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!isLoadingMore && atEnd && currentScrollState != SCROLL_STATE_IDLE) {
			progressBarLoadMore.setVisibility(View.VISIBLE);
			isLoadingMore = true;
			loader.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		if (onScrollListener != null)
			onScrollListener.onScrollStateChanged(view, scrollState);
	}

	void complete() {
		isLoadingMore = false;
		progressBarLoadMore.setVisibility(View.GONE);
	}
}
