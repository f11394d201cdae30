/*
 * The header's visible height is its layout height, and the footer's pull is the bottom margin of
 * its content. onTouchEvent changes these as the finger moves at the top or the bottom of the
 * list. On release it may start a refresh or a load, then lets mScroller animate them back, with
 * computeScroll applying each step. mScroller is shared, and mScrollBack records whether it is
 * animating the header or the footer. onScroll keeps the total row count used to tell when the
 * last row is showing.
 */
package com.zs.yytMobile.view.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zs.yytMobile.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * The pull-down header is the list's first row, so item positions given to an
 * OnItemClickListener are one higher than the index in the adapter's data. Pulling the header
 * down past its height and letting go calls onRefresh; pulling the footer up (or tapping it)
 * calls onLoadMore, while load-more is enabled. The caller ends each with stopRefresh or
 * stopLoadMore.
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * NORMAL means idle, READY means pulled far enough to act on release, and LOADING means
	 * waiting for the caller's stop call.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Records which view the shared scroller is animating.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过此距离（px）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 拉动距离与手指移动距离之比的倒数 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is under way, so the next event sets
	 * it.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private PullDownListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content; a visible height above this counts as pulled far enough.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	/**
	 * True from the release that starts a refresh until stopRefresh. While it is set, dragging
	 * does not change the header state and the header settles at full height.
	 */
	private boolean mPullRefreshing = false;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterViewContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintTextView;
	/**
	 * Changed only by setPullLoadEnable; while false, neither a pull nor a tap starts a load.
	 */
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore, so a second load cannot start in between.
	 */
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * Row count including header and footer, taken from onScroll.
	 */
	private int mTotalItemCount;

	public PullDownListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new android.view.animation.DecelerateInterpolator());
		// The list listens to its own scroll events; a later setOnScrollListener call would
		// replace this listener and leave mTotalItemCount stale.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.pull_down_listview_header, null);
		// Height 0 hides the header until a pull gives it height.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.all_record_listview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.all_record_listview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.all_record_listview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.all_record_listview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.all_record_listview_header_time);
		// 头部内容高度：布局中固定为 60dp
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
		// Added as not selectable, so taps on the header are not reported as item clicks.
		addHeaderView(mHeaderView, null, false);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		// fillAfter keeps the arrow at its end angle after each turn.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.pull_down_listview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.all_record_listview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.all_record_listview_footer_progressbar);
		mFooterHintTextView = (TextView) mFooterView.findViewById(R.id.all_record_listview_footer_hint_textview);
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterViewContent.setVisibility(View.GONE);
		mFooterViewContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只添加一次，且在设置适配器之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 开启或关闭上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
		} else {
			// Enabling clears any load in progress, so a later stopLoadMore does nothing.
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	/** 结束下拉刷新 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// With the flag cleared, resetHeaderHeight animates the header down to 0.
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("上次更新时间：" + time);
	}

	public void setPullDownListViewListener(PullDownListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderState(int state) {
		// Repeated states are skipped, so drag events do not restart the arrow animation each
		// time.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// The arrow turns back down only when leaving READY; after LOADING it is shown
			// unturned.
			if (mHeaderState == STATE_READY) {
				mHeaderArrow.startAnimation(mRotateDownAnim);
			}
			if (mHeaderState == STATE_LOADING) {
				mHeaderArrow.clearAnimation();
			}
			mHeaderHintTextView.setText("下拉刷新");
			break;
		case STATE_READY:
			if (mHeaderState != STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintTextView.setText("松开刷新数据");
			}
			break;
		case STATE_LOADING:
			mHeaderHintTextView.setText("正在加载...");
			break;
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Both parts are hidden first, so exactly one of hint or progress shows for each state.
		mFooterHintTextView.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			mFooterHintTextView.setVisibility(View.VISIBLE);
			mFooterHintTextView.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterHintTextView.setVisibility(View.VISIBLE);
			mFooterHintTextView.setText("查看更多");
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Grows the header by the damped drag. For example, a 90 px finger move divided by
		// OFFSET_RADIO 1.8 adds 50 px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Keeps the list at its top row while the header grows.
		setSelection(0);
	}

	/** 头部回弹：刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when the header is hidden. During a refresh, a header at or below
		// full height is left as it is.
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// The target is 0, or full height during a refresh. For example, refreshing at 180 px with
		// a 120 px header animates back 60 px.
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		return lp.bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterViewContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		// While a load runs, the footer can still be pulled but keeps its loading look.
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				setFooterState(STATE_READY);
			} else {
				setFooterState(STATE_NORMAL);
			}
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			// Animates the margin back to 0.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Loads only when enabled and idle, so a tap and a pull together start a single load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN has come since the last release, the first event seen sets the
		// starting point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a downward move or an already open header changes the header, and moving
			// up shrinks it again. The footer is handled the same way at the last row.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部继续上拉：拉出底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, such as up or cancel, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release beyond full height starts the refresh once; resetHeaderHeight then
				// settles the header at full height.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// True when the last row is showing, which is the footer once setAdapter has added it.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// For example, a 60 px margin exceeds 50 and starts a load. The margin animates
				// back either way.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// super gets every event, so the list still scrolls and handles clicks alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// mScrollBack decides whether the scroller's Y is a header height or a footer margin.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			// Keeps frames coming until the animation ends.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
	}

	/** 下拉刷新、加载更多的回调 */
	public interface PullDownListViewListener {
		/**
		 * Not called again until stopRefresh clears mPullRefreshing.
		 */
		void onRefresh();

		/**
		 * Not called again until stopLoadMore clears mPullLoading.
		 */
		void onLoadMore();
	}

	/** 同 PullDownListViewListener */
	public interface OnPullDownListener extends PullDownListViewListener {
	}
}
