/*
 * Tracks a pull by hand in onTouchEvent. A down on the list's first row records its Y. Each move
 * turns half the drag into a header padding and a PULL or RELEASE label. Lifting in RELEASE starts
 * REFRESHING and calls the listener. onRefreshComplete hides the header again.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarex.bhramar.R;

/**
 * A ListView that calls its OnRefreshListener when the user pulls the list down from its top and
 * lets go. The header shows the pull, then a spinner until onRefreshComplete is called.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private OnRefreshListener mOnRefreshListener;
	private LinearLayout mHeader;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private int mState = PULL;
	/**
	 * -1 means no pull is being tracked: it is set on a down away from the first row and after
	 * each up or cancel.
	 */
	private float mDownY = -1;
	private int mRefreshDistance;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp converted to pixels; the pulled distance has to exceed this before letting go
		// refreshes.
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(10, 10, 10, 10);
		mHeader.addView(mHeaderProgress);
		mHeader.addView(mHeaderText);
		// The header is row 0, so getFirstVisiblePosition() == 0 means the header is on screen.
		addHeaderView(mHeader, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState != REFRESHING && mDownY >= 0 && getFirstVisiblePosition() == 0) {
				// The header moves at half the finger's speed. At density 2 the refresh distance
				// is 120, so a 250 px drag gives 125, which is RELEASE, while 200 px gives 100,
				// which is PULL.
				int pulled = (int) ((ev.getY() - mDownY) / 2);
				if (pulled > 0) {
					mState = pulled > mRefreshDistance ? RELEASE : PULL;
					mHeaderText.setVisibility(View.VISIBLE);
					mHeaderText.setText(mState == RELEASE ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
					// The top padding pushes the header's contents down with the finger, up to
					// twice the refresh distance.
					mHeader.setPadding(0, Math.min(pulled, 2 * mRefreshDistance), 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel counts as a lift. While REFRESHING the header stays until
			// onRefreshComplete.
			if (mState == RELEASE)
				setRefreshing();
			else if (mState != REFRESHING)
				resetHeader();
			mDownY = -1;
			break;
		}
		// Every event still reaches ListView, so the list scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}

	private void setRefreshing() {
		mState = REFRESHING;
		mHeader.setPadding(0, 0, 0, 0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		// Scrolls back to the header so that the spinner is in view.
		setSelection(0);
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh();
	}

	private void resetHeader() {
		mState = PULL;
		mHeader.setPadding(0, 0, 0, 0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setVisibility(View.GONE);
	}

	/**
	 * Calling this when no refresh is running just hides the header again.
	 */
	public void onRefreshComplete() {
		resetHeader();
	}
}
