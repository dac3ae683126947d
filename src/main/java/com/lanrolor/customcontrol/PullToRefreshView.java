/*
 * Wraps a list in a vertical layout with a hidden header above and a footer below, and turns an
 * over-scroll drag at the list's top or bottom into a refresh or load-more request.
 * onInterceptTouchEvent claims a move once it passes the touch slop and isRefreshViewScroll picks
 * a direction. onTouchEvent then shifts the header's top margin by half the finger travel, which
 * moves every child, and on release either starts refreshing or snaps back. Starting a refresh
 * calls the matching listener. The caller must then call onHeaderRefreshComplete or
 * onFooterRefreshComplete, because no new drag is accepted while either side is REFRESHING.
 */
package com.lanrolor.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrolor.emarket.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新 / 上拉加载更多
 * 头部(refresh_header)加在内容(一般是 ListView)上方，尾部(refresh_footer)加在下方，
 * 拖动时改变头部的 topMargin 让整个内容跟着移动。
 */
public class PullToRefreshView extends LinearLayout {
	// 拖动方向
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	// 头部/尾部状态
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	// 拖动阻尼
	private static final float RATIO = 0.5f;

	private View mHeaderView, mFooterView;
	private ImageView mHeaderImageView, mFooterImageView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	private TextView mHeaderTextView, mHeaderUpdateTextView, mFooterTextView;
	private int mHeaderViewHeight, mFooterViewHeight;

	private AdapterView<?> mAdapterView;

	/**
	 * Screen Y of the last handled event; deltas are measured from it.
	 */
	private int mLastMotionY;
	private int mTouchSlop;
	/**
	 * Stays -1 until isRefreshViewScroll picks PULL_DOWN_STATE or PULL_UP_STATE for the current
	 * gesture; it is cleared on release or cancel.
	 */
	private int mPullState = -1;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private boolean mEnableFooter = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Moves shorter than this slop are not intercepted and stay with the children.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 头部放在最上面，用负的 topMargin 藏起来
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Measured unspecified here because no layout pass has run yet; this height is the hide
		// offset and the base of the drag thresholds.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部放在内容下面
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		// Added after the XML children, so the footer sits after them.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		mFooterView.setVisibility(mEnableFooter ? VISIBLE : GONE);
		// 找到内容里的列表，用来判断是否到顶/到底
		for (int i = 1; i < getChildCount() - 1 && mAdapterView == null; i++) {
			findContent(getChildAt(i));
		}
	}

	private void findContent(View view) {
		if (view instanceof AdapterView<?>) {
			mAdapterView = (AdapterView<?>) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount() && mAdapterView == null; i++) {
				findContent(group.getChildAt(i));
			}
		}
	}

	private int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Returning true sends the rest of the gesture to onTouchEvent; resetting the last Y
			// keeps the slop distance out of the first margin change.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子 View 接收时由这里接收后续事件
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// With no direction yet and no valid pull, the move is consumed without moving
			// anything.
			if (mPullState == -1 && !isRefreshViewScroll(deltaY)) {
				return true;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a pull-down refreshes only if the header was fully shown (margin reached
			// 0). A pull-up loads more once the margin reached minus header plus footer height,
			// e.g. -110 for a 60 px header and 50 px footer. Otherwise the header snaps back to
			// hidden.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE && mHeaderState != REFRESHING) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE && mFooterState != REFRESHING) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 是否由本 View 处理拖动：列表在顶部时下拉，或(允许加载更多时)在底部上拉
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either side is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				// A pull-down counts only when the first item is shown and its top is not above
				// the list's top padding; an empty list counts as at the top.
				View child = mAdapterView.getChildAt(0);
				if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (mEnableFooter) {
				// A pull-up needs the footer enabled and the last item fully visible at the
				// bottom; an empty list also qualifies.
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight())) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
			return false;
		}
		// 没有列表：都允许
		if (deltaY > 0 || mEnableFooter) {
			mPullState = deltaY > 0 ? PULL_DOWN_STATE : PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The label and arrow change only when the state flips, not on every move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Same flip test for the footer, with the threshold at minus header plus footer height.
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按拖动距离改变头部 topMargin，下拉时不小于 -头部高度，上拉时不大于 -头部高度
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		// Half the finger travel moves the margin: from -60, a 30 px pull-down gives -45. So the
		// finger must travel twice the header height to reach 0.
		int newTopMargin = (int) (getHeaderTopMargin() + deltaY * RATIO);
		if (mPullState == PULL_DOWN_STATE) {
			newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
		} else {
			newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the header in view while the listener works.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(GONE);
		mHeaderProgressBar.setVisibility(VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			// Runs on the UI thread, inside touch handling.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// This margin pulls the content up by the footer height, keeping the footer in view.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(GONE);
		mFooterProgressBar.setVisibility(VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Reassigning the params requests a new layout, which moves all children.
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		// The header's params are the LinearLayout params set in the constructor and updated in
		// place.
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 刷新结束，收起头部；空闲时调用也没有影响
	 */
	public void onHeaderRefreshComplete() {
		if (mHeaderState == REFRESHING) {
			mHeaderUpdateTextView.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			mHeaderUpdateTextView.setVisibility(VISIBLE);
		}
		// A running footer load keeps its margin so the footer stays in view.
		if (mFooterState != REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mHeaderImageView.setVisibility(VISIBLE);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderProgressBar.setVisibility(GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 加载更多结束，收起尾部；空闲时调用也没有影响
	 */
	public void onFooterRefreshComplete() {
		// The footer only exists after onFinishInflate.
		if (mFooterView == null) {
			return;
		}
		if (mFooterState == REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mFooterImageView.setVisibility(VISIBLE);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterProgressBar.setVisibility(GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * 是否允许上拉加载更多(一般在最后一页时关掉)
	 */
	public void setEnableFooter(boolean enable) {
		// Kept for onFinishInflate when this is set before inflation finishes.
		mEnableFooter = enable;
		if (mFooterView != null) {
			mFooterView.setVisibility(enable ? VISIBLE : GONE);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
