package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its OnLoadMoreListener for more rows when the user scrolls to the last
 * row, showing a spinner in the footer until onLoadMoreComplete is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mCurrentScrollState = SCROLL_STATE_IDLE;
	private ProgressBar mProgressBarLoadMore;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		FrameLayout footer = new FrameLayout(context);
		mProgressBarLoadMore = new ProgressBar(context);
		mProgressBarLoadMore.setVisibility(View.GONE);
		footer.addView(mProgressBarLoadMore, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mOnLoadMoreListener == null)
			return;
		// Everything fits on the screen: nothing more to scroll to.
		if (visibleItemCount == totalItemCount) {
			mProgressBarLoadMore.setVisibility(View.GONE);
			return;
		}
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!mIsLoadingMore && atEnd && mCurrentScrollState != SCROLL_STATE_IDLE) {
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			mIsLoadingMore = true;
			onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, scrollState);
	}

	public void onLoadMore() {
		if (mOnLoadMoreListener != null)
			mOnLoadMoreListener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgressBarLoadMore.setVisibility(View.GONE);
	}
}
