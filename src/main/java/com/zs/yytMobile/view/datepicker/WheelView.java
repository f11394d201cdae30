/*
 * Draws a vertical wheel by building an off-screen LinearLayout of item views around currentItem
 * and translating it by scrollingOffset, with two lines framing the centre slot. A GestureDetector
 * turns touches into scrolling. Drags feed doScroll directly, while flings and the final snap run
 * a Scroller whose Y changes computeScroll passes to doScroll. doScroll moves currentItem each
 * time the offset passes a whole item height and keeps the remainder, so the drawn position is
 * always currentItem plus an offset. A scroll ends once justify has brought the offset to zero.
 * Adapter changes mark the items dirty and request a new measure.
 */
package com.zs.yytMobile.view.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的一列项，居中的一项为当前项。
 * Items come from a WheelViewAdapter. The wheel is dragged or flung with the finger and always
 * comes to rest with one item centred; each change of the current item is reported to the
 * changing listeners, and the start and end of a scroll to the scrolling listeners.
 */
public class WheelView extends View {

	/** 默认可见项数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 回到整项位置的动画时长 */
	private static final int JUSTIFY_DURATION = 200;

	/**
	 * Index shown in the centre slot; setCurrentItem and buildItems keep it within 0 to count-1
	 * while there are items.
	 */
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of one item in px, set by layoutItems. doScroll ignores input while it is 0, and
	 * justify just ends the scroll.
	 */
	private int itemHeight = 0;

	private WheelViewAdapter viewAdapter;
	/** 绘制用的项容器（不挂在窗口上） */
	private LinearLayout itemsLayout;
	/** itemsLayout 第一项对应的下标 */
	private int firstItem;
	/** 数据或适配器变了，所有项需重新取 */
	private boolean itemsDirty = true;
	/**
	 * Views taken out of itemsLayout and offered back to the adapter as convertView. Data views
	 * and padding views are pooled apart, so each is reused only for its own kind.
	 */
	private List<View> recycledItems = new LinkedList<View>();
	private List<View> recycledEmptyItems = new LinkedList<View>();
	/**
	 * Padding views now in itemsLayout, used to tell them from data views when recycling and when
	 * measuring itemHeight.
	 */
	private List<View> emptyItems = new LinkedList<View>();

	/** 手指拖动产生的偏移（px，向下为正） */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until finishScrolling, so the started and finished
	 * callbacks fire once per scroll.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the scroller runs a snap from justify rather than a fling.
	 */
	private boolean isJustifying;
	/** 手指是否按在滚轮上 */
	private boolean touching;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller Y read in the previous computeScroll; flings and snaps both start at 0, so it is
	 * reset to 0 before each.
	 */
	private int lastScrollY;

	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press enabled, holding the finger still would end the gesture before any
		// onScroll.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
		linePaint = new Paint();
		linePaint.setColor(0xFF2DB47D);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Also sets how many views are built. For example, 5 gives half 3 in buildItems, so 7 views: 3
	 * above and 3 below the current one.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateWheel();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// 新适配器的项视图与旧的不能混用
		recycledItems.clear();
		recycledEmptyItems.clear();
		emptyItems.clear();
		// Dropping the container makes buildItems create a new one and fetch every item again.
		itemsLayout = null;
		invalidateWheel();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项（超出范围时取最近的一项），变化时通知监听 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With no items the call does nothing, so the adapter must be set before the index.
		if (count == 0) {
			return;
		}
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		// A direct set drops any drag offset, so the wheel sits exactly on the item.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners are called over a copy, so one may add another listener inside onChanged.
			for (OnWheelChangedListener listener : new LinkedList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void invalidateWheel() {
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	// ---------------------------------------------------------------- 布局与绘制

	/**
	 * 按当前项重建 itemsLayout：当前项上下各多放一项，供滚动时露出。
	 * Views of items that stay in range are kept as they are (with any text size the dialog gave
	 * them); only items new to the range are asked from the adapter, unless the data changed.
	 */
	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
			itemsDirty = true;
		}
		int count = getItemsCount();
		if (currentItem >= count && count > 0) {
			currentItem = count - 1;
		}
		// half counts the items built on each side of the current one. For example, with
		// visibleItems 5 and current 10, indexes 7 to 13 are built.
		int half = visibleItems / 2 + 1;
		int newFirst = currentItem - half;
		// This runs on every measure and draw, so it returns early when the same window is built
		// and the data is clean.
		if (!itemsDirty && newFirst == firstItem && itemsLayout.getChildCount() == 2 * half + 1) {
			return;
		}
		SparseArray<View> kept = new SparseArray<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			// Padding views go back to their pool. Clean data views are kept under their item
			// index, and dirty ones go to the data pool to serve as convertView.
			if (emptyItems.contains(child)) {
				recycledEmptyItems.add(child);
			} else if (!itemsDirty) {
				kept.put(firstItem + i, child);
			} else {
				recycledItems.add(child);
			}
		}
		itemsLayout.removeAllViews();
		emptyItems.clear();
		itemsDirty = false;
		firstItem = newFirst;
		if (viewAdapter == null) {
			return;
		}
		// Indexes below 0 or past the end get padding views, so the first and last items can still
		// sit in the centre.
		for (int index = firstItem; index <= currentItem + half; index++) {
			View view = null;
			if (index >= 0 && index < count) {
				view = kept.get(index);
				if (view != null) {
					kept.remove(index);
				} else {
					// Views not in kept are refilled by the adapter with their current text size.
					// Kept views are not asked again and keep the size they had.
					View convert = recycledItems.isEmpty() ? null : recycledItems.remove(0);
					view = viewAdapter.getItem(index, convert, itemsLayout);
				}
			}
			if (view == null) {
				View convert = recycledEmptyItems.isEmpty() ? null : recycledEmptyItems.remove(0);
				view = viewAdapter.getEmptyItem(convert, itemsLayout);
				if (view == null) {
					// A plain View is used when the adapter gives no padding view, so every slot
					// is filled.
					view = new View(getContext());
				}
				emptyItems.add(view);
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Views without params get full width and, once it is known, the measured item height,
			// so padding rows match data rows.
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			itemsLayout.addView(view, lp);
		}
		// Kept views that fell outside the new window go to the data pool.
		for (int i = 0; i < kept.size(); i++) {
			recycledItems.add(kept.valueAt(i));
		}
	}

	private void layoutItems(int width) {
		// Measured with unlimited height, so each item takes its natural height.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// itemHeight is taken from the first data row, then from the first child, then from the
		// view height divided by visibleItems. It falls back to 1 px when the view has no height
		// yet.
		itemHeight = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			if (!emptyItems.contains(child)) {
				itemHeight = child.getMeasuredHeight();
				break;
			}
		}
		if (itemHeight == 0 && itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		if (itemHeight == 0) {
			itemHeight = getHeight() > 0 ? getHeight() / visibleItems : 1;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		buildItems();
		layoutItems(widthSize);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Without an exact height the wheel asks for visibleItems rows. For example, 5 rows of
			// 40 px plus 10 px padding top and bottom gives 220.
			height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(widthSize, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || getItemsCount() == 0) {
			return;
		}
		buildItems();
		layoutItems(getWidth());
		int center = getHeight() / 2;
		int k = currentItem - firstItem;
		// Places the middle of the current item on the view centre, then adds the drag offset. For
		// example, with height 200, itemHeight 40 and k 3, top is 100 - 140 = -40 before the
		// offset.
		float top = center - (k * itemHeight + itemHeight / 2f) + scrollingOffset;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, top);
		itemsLayout.draw(canvas);
		canvas.restore();
		// 选中区域的上下两条线
		float lineTop = center - itemHeight / 2f;
		float lineBottom = center + itemHeight / 2f;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
	}

	// ---------------------------------------------------------------- 滚动

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when disabled or empty, so they never reach views behind.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		} else if (action == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once the finger moves, a scrolling parent may no longer take over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			// A release that the detector took as a fling runs on the scroller and snaps when it
			// ends. A plain release or a cancel snaps at once.
			if (!handled || action == MotionEvent.ACTION_CANCEL) {
				justify();
			}
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a running fling or snap stops the scroller, so the finger catches the
			// wheel where it is.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				isJustifying = false;
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so it is negated to make a downward
			// drag positive, like scrollingOffset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			// The fling bounds span nearly the whole int range, so only the end checks in doScroll
			// stop it.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			invalidate();
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** 按偏移滚动，越过整项时切换当前项；两端不越界 */
	private void doScroll(int delta) {
		if (itemHeight <= 0) {
			return;
		}
		int count = getItemsCount();
		int offset = scrollingOffset + delta;
		// Counts whole items crossed. For example, with itemHeight 40 and offset 95, steps is 2
		// and the current item moves up by 2. Integer division rounds toward zero, so negative
		// offsets behave the same way.
		int steps = offset / itemHeight;
		int pos = currentItem - steps;
		// At either end only as many steps as exist are taken, and the excess offset is clamped
		// below.
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		// Set after setCurrentItem, which zeroes scrollingOffset, so the remainder survives; in
		// the example above 15 px remain.
		scrollingOffset = offset - steps * itemHeight;
		// The wheel can be pulled at most half an item past the first or last item, and reaching
		// that limit stops a fling.
		int limit = itemHeight / 2;
		if (currentItem == 0 && scrollingOffset > limit) {
			scrollingOffset = limit;
			scroller.forceFinished(true);
		}
		if (currentItem == count - 1 && scrollingOffset < -limit) {
			scrollingOffset = -limit;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 停在最近的整项上 */
	private void justify() {
		if (itemHeight <= 0) {
			finishScrolling();
			return;
		}
		int offset = scrollingOffset;
		int target = 0;
		// Past half an item the offset snaps on to the neighbour, otherwise back to 0. For
		// example, with itemHeight 40 and offset 25, the snap scrolls 15 px and doScroll moves to
		// the previous item with offset 0.
		if (offset > itemHeight / 2 && currentItem > 0) {
			target = itemHeight;
		} else if (offset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
			target = -itemHeight;
		}
		int distance = target - offset;
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		isJustifying = true;
		// The snap runs from 0, and computeScroll hands its per-frame changes to doScroll.
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last frame is applied, so doScroll sees the same kind of
			// deltas as a drag.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				onScrollerFinished();
			} else {
				postInvalidate();
			}
		} else if (isScrollingPerformed && !touching) {
			onScrollerFinished();
		}
	}

	private void onScrollerFinished() {
		// After a snap the scroll is over; after a fling the wheel still has to snap.
		if (isJustifying) {
			isJustifying = false;
			// Clears rounding left by the snap, so the current item sits exactly in the centre.
			scrollingOffset = 0;
			finishScrolling();
		} else {
			justify();
		}
	}
}
