/*
 * Extends ListView with a header and a footer that are fixed-height text rows. A long pull, a tap
 * or scrolling to the end becomes an onRefresh or onLoadMore call on one registered listener.
 * mRefreshing and mLoading block repeat calls until the owner calls stopRefresh, stopLoadMore or
 * setPullLoadEnable, so each started refresh or load must be ended from outside. Touches go to
 * super first, so the list scrolls normally while dispatchTouchEvent only watches the raw Y
 * distance between down and up.
 */
package com.alvatix.susannursing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部（position 0）：下拉松开或点击即刷新；底部"加载更多"：点击或滑到底即加载。
 * 头部和底部高度固定，改文字和显隐（INVISIBLE）都不会引起重新布局。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final TextView mHeader, mFooter;
	/**
	 * A pull must exceed the row height, for example 72px at density 1.5.
	 */
	private final int mPullDistance;
	private boolean mEnablePullRefresh = true, mEnablePullLoad = true;
	private boolean mRefreshing, mLoading;
	/**
	 * Holds the raw Y of the current gesture's down event, or -1 when no gesture is tracked.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		mPullDistance = height;
		mHeader = makeRow(context, height, "下拉刷新");
		mHeader.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startRefresh();
			}
		});
		mFooter = makeRow(context, height, "加载更多");
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Both rows are non-selectable but still count as positions: the header is at 0 and the
		// footer is last in getCount.
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	private static TextView makeRow(Context context, int height, String text) {
		TextView row = new TextView(context);
		row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
		row.setGravity(Gravity.CENTER);
		row.setTextColor(0xFF666666);
		row.setText(text);
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeader.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also clears the loading flag and label, so calling it ends a load in progress as well.
		mLoading = false;
		mFooter.setText("加载更多");
		mFooter.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("加载更多");
	}

	private void startRefresh() {
		// The flag and label change before the callback, so a listener that calls stopRefresh at
		// once still ends in the idle state.
		if (mEnablePullRefresh && !mRefreshing && mListener != null) {
			mRefreshing = true;
			mHeader.setText("正在刷新...");
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// While the list is at its top, the label shows whether releasing now would refresh.
			// For example, a pull of 80px against a 72px distance shows the release text.
			if (mEnablePullRefresh && !mRefreshing && mDownY >= 0 && getFirstVisiblePosition() == 0) {
				mHeader.setText(ev.getRawY() - mDownY > mPullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release past the distance starts a refresh. Otherwise the label is reset, unless a
			// refresh is already running and its label must stay.
			if (mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - mDownY > mPullDistance) {
				startRefresh();
			} else if (!mRefreshing) {
				mHeader.setText("下拉刷新");
			}
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return handled;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
