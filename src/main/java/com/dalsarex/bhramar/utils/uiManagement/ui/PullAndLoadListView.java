/*
 * Adds LoadMoreFooter to a pull-to-refresh list. The list acts as the footer's Loader: the
 * footer's scroll checks call back into onLoadMore, which passes the call on to the listener when
 * one is set. onLoadMoreComplete hides the spinner and allows the next load.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PullToRefreshListView that also loads more rows when the user scrolls to the last row, as LoadMoreListView does.
 */
public class PullAndLoadListView extends PullToRefreshListView implements LoadMoreFooter.Loader {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private LoadMoreFooter mFooter;

	public PullAndLoadListView(Context context) {
		super(context);
		init();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mFooter = new LoadMoreFooter(this, this);
		// This goes through super because the override below only stores the caller's listener
		// inside the footer.
		super.setOnScrollListener(mFooter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mFooter.onScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public boolean hasListener() {
		return mOnLoadMoreListener != null;
	}

	public void onLoadMore() {
		if (mOnLoadMoreListener != null)
			mOnLoadMoreListener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		mFooter.complete();
	}
}
