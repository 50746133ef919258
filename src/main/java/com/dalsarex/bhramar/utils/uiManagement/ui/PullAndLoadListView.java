package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A PullToRefreshListView that also loads more rows when the user scrolls to the last row, as
 * LoadMoreListView does.
 */
public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mCurrentScrollState = SCROLL_STATE_IDLE;
	private ProgressBar mProgressBarLoadMore;

	public PullAndLoadListView(Context context) {
		super(context);
		init(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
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
