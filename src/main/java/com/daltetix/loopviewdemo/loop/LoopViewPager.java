/*
 * Lays pages side by side, page n at n times the view width, and selects a page by horizontal
 * scroll, so an idle pager rests at curItem times the width. populate keeps only the current page
 * and its two neighbours alive through the adapter. A touch becomes a drag once it passes the slop
 * mostly sideways, and on release a target page is chosen. smoothScrollTo then animates there,
 * with computeScroll driving the Scroller frame by frame. When the animation ends,
 * endScrollRunnable commits the target through setCurrentItemInternal, which repopulates and fires
 * onPageSelected.
 */
package com.daltetix.loopviewdemo.loop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 轮播页容器：各页并排放置，每页与容器等大，左右拖动或滑动翻到相邻页。
 * 只保留当前页和左右相邻页。
 */
public class LoopViewPager extends ViewGroup {

	/**
	 * 翻页监听
	 */
	public interface OnPageChangeListener {
		/** 滚动中：position为左侧页，positionOffset为偏移比例 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** 选中新页 */
		void onPageSelected(int position);

		/** 滚动状态变化：0静止，1拖动中，2自动滚动中 */
		void onPageScrollStateChanged(int state);
	}

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;
	private static final int SETTLE_DURATION = 300;
	/** 算作滑动的最小速度（dp/秒）和最小距离（dp） */
	private static final int MIN_FLING_VELOCITY = 400;
	private static final int MIN_FLING_DISTANCE = 25;

	/** 已创建的页 */
	private static class ItemInfo {
		Object object;
		int position;
	}

	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private LoopPagerAdapter adapter;
	/**
	 * Index of the selected page, kept within the adapter's range by the clamps in
	 * setCurrentItemInternal and dataSetChanged.
	 */
	private int curItem;
	private OnPageChangeListener onPageChangeListener;
	private int scrollState = SCROLL_STATE_IDLE;

	private Scroller scroller;
	/** 正在滚向的页，-1表示没有 */
	private int settleTarget = -1;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int flingDistance;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;
	private boolean unableToDrag;

	/** 滚动结束后选中目标页，放在绘制之外执行 */
	private final Runnable endScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// A negative target means stopSettling or a new touch cancelled this settle after it
			// was posted.
			if (settleTarget < 0) {
				return;
			}
			int target = settleTarget;
			// Cleared before the commit so the scrollTo calls in onLayout and dataSetChanged,
			// which wait for settleTarget < 0, apply again.
			settleTarget = -1;
			setCurrentItemInternal(target);
			// A listener that called setCurrentItem in onPageSelected has already set idle through
			// stopSettling.
			if (scrollState == SCROLL_STATE_SETTLING) {
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	public LoopViewPager(Context context) {
		super(context);
		init(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		// The larger of the system minimum and 400 dp per second: at density 2 that is at least
		// 800 px/s, and flingDistance becomes 50 px.
		minFlingVelocity = Math.max(configuration.getScaledMinimumFlingVelocity(),
				(int) (MIN_FLING_VELOCITY * density));
		flingDistance = (int) (MIN_FLING_DISTANCE * density);
	}

	public void setAdapter(LoopPagerAdapter adapter) {
		// Stopping first keeps a posted settle from committing an old adapter's page index on the
		// new one.
		stopSettling();
		if (this.adapter != null) {
			// Detached before its pages are destroyed, so a notifyDataSetChanged from the old
			// adapter no longer reaches this pager.
			this.adapter.setViewPager(null);
			this.adapter.startUpdate(this);
			for (ItemInfo ii : items) {
				this.adapter.destroyItem(this, ii.position, ii.object);
			}
			this.adapter.finishUpdate(this);
			items.clear();
		}
		this.adapter = adapter;
		curItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.setViewPager(this);
			populate();
		}
		requestLayout();
	}

	public LoopPagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return curItem;
	}

	/**
	 * 直接切换到指定页，页变化时通知onPageSelected（监听里可以再次调用本方法）
	 */
	public void setCurrentItem(int item) {
		stopSettling();
		setCurrentItemInternal(item);
	}

	private void setCurrentItemInternal(int item) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// With 5 pages, 7 becomes 4 and -2 becomes 0. Before the first layout getWidth is 0, so
		// the scroll lands at 0 and onLayout moves it to the page.
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != curItem;
		curItem = item;
		populate();
		scrollTo(item * getWidth(), 0);
		// 最后通知，监听里重入调用时不会被这里覆盖
		if (changed && onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(item);
		}
	}

	private void stopSettling() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		removeCallbacks(endScrollRunnable);
		settleTarget = -1;
		if (scrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * 创建当前页及相邻页，销毁其余页
	 */
	private void populate() {
		if (adapter == null) {
			return;
		}
		// Window of live pages: with 5 pages, curItem 0 gives 0..1 and curItem 2 gives 1..3; with
		// no pages last is -1, so every page is destroyed and none is created.
		int first = Math.max(0, curItem - 1);
		int last = Math.min(adapter.getCount() - 1, curItem + 1);
		adapter.startUpdate(this);
		// Walks backwards so removing an entry does not skip the next one.
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			if (ii.position < first || ii.position > last) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int p = first; p <= last; p++) {
			if (infoForPosition(p) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = p;
				ii.object = adapter.instantiateItem(this, p);
				items.add(ii);
			}
		}
		adapter.finishUpdate(this);
	}

	/**
	 * 适配器数据变化：销毁位置为POSITION_NONE的页后重新创建
	 */
	void dataSetChanged() {
		if (adapter == null) {
			return;
		}
		adapter.startUpdate(this);
		// A page the adapter reports as moved takes its new position, and curItem follows the page
		// it showed; POSITION_NONE pages are destroyed here and rebuilt by populate below.
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			int newPos = adapter.getItemPosition(ii.object);
			if (newPos == LoopPagerAdapter.POSITION_NONE) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			} else if (newPos != LoopPagerAdapter.POSITION_UNCHANGED) {
				if (ii.position == curItem) {
					curItem = newPos;
				}
				ii.position = newPos;
			}
		}
		adapter.finishUpdate(this);
		curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
		populate();
		// Left alone while settling or dragging, so a data change does not yank the page from
		// under the animation or the finger.
		if (settleTarget < 0 && !dragging) {
			scrollTo(curItem * getWidth(), 0);
		}
		requestLayout();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : items) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : items) {
			if (adapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers (0 under UNSPECIFIED) and gives every child exactly the
		// inner size, so each page fills the pager.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = adapter == null ? null : infoForChild(child);
			if (ii == null) {
				continue;
			}
			// Pages sit in a row by position: with width 1080, page 2 starts at 2160 plus the left
			// padding.
			int left = ii.position * width + getPaddingLeft();
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		// Re-aligns to the selected page after a size change, unless a settle or drag owns the
		// scroll.
		if (settleTarget < 0 && !dragging) {
			scrollTo(curItem * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getWidth();
		if (onPageChangeListener != null && width > 0) {
			// Width 1000 and scroll 2300 report page 2, 300 px and 0.3.
			int position = l / width;
			int offsetPixels = l - position * width;
			onPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With fewer than two pages nothing can be swiped, so children get every event.
		if (adapter == null || adapter.getCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		default:
			break;
		}
		// Once a drag starts, the rest of the gesture goes to onTouchEvent instead of the
		// children; a down during a settle starts a drag at once.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			checkStartDrag(ev);
			if (dragging) {
				performDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				float velocity = 0;
				if (velocityTracker != null) {
					velocityTracker.addMovement(ev);
					velocityTracker.computeCurrentVelocity(1000);
					velocity = velocityTracker.getXVelocity();
				}
				int width = Math.max(1, getWidth());
				int page = getScrollX() / width;
				float fraction = (getScrollX() - page * width) / (float) width;
				int target;
				// With width 1000, scroll 1400 gives page 1 and fraction 0.4: a slow release goes
				// back to page 1, and a fast leftward swipe past the distance goes to 2. The
				// target is then held to one page either side of curItem.
				if (Math.abs(velocity) > minFlingVelocity && Math.abs(ev.getX() - downX) > flingDistance) {
					// 滑动：向右滑回到左侧页，向左滑到右侧页
					target = velocity > 0 ? page : page + 1;
				} else {
					// 拖动：超过一半翻页
					target = fraction > 0.5f ? page + 1 : page;
				}
				smoothScrollTo(Math.max(curItem - 1, Math.min(curItem + 1, target)));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				smoothScrollTo(curItem);
			}
			endTouch();
			break;
		default:
			break;
		}
		// Consumes every event, including a down that no child took, so the rest of the gesture
		// keeps arriving here.
		return true;
	}

	private void startTouch(MotionEvent ev) {
		downX = lastX = ev.getX();
		downY = ev.getY();
		unableToDrag = false;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.clear();
		velocityTracker.addMovement(ev);
		// 自动滚动中按下直接接管，从当前位置继续拖动
		if (settleTarget >= 0) {
			scroller.abortAnimation();
			removeCallbacks(endScrollRunnable);
			settleTarget = -1;
			dragging = true;
			setScrollState(SCROLL_STATE_DRAGGING);
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	/**
	 * 横向移动超过阈值且大于纵向移动时开始拖动；先纵向移动则本次不再拖动
	 */
	private void checkStartDrag(MotionEvent ev) {
		if (dragging || unableToDrag || adapter.getCount() < 2) {
			return;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// With touchSlop 16, a move of 20 across and 5 down starts a drag, while 5 across and 20
		// down rules dragging out until the next down.
		if (dx > touchSlop && dx > dy) {
			dragging = true;
			// 从越过阈值处开始跟随，避免跳动
			lastX = ev.getX() > downX ? downX + touchSlop : downX - touchSlop;
			setScrollState(SCROLL_STATE_DRAGGING);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (dy > touchSlop) {
			unableToDrag = true;
		}
	}

	/**
	 * 跟随手指滚动，限制在当前页的相邻页之间
	 */
	private void performDrag(float x) {
		int width = getWidth();
		// Scroll follows the finger in reverse and stays between the neighbours: at curItem 0 with
		// width 1000 it is held to 0..1000, with no pulling past the first page.
		int min = Math.max(0, curItem - 1) * width;
		int max = Math.min(adapter.getCount() - 1, curItem + 1) * width;
		float scrollX = Math.max(min, Math.min(max, getScrollX() + lastX - x));
		lastX = x;
		scrollTo((int) scrollX, 0);
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 自动滚动到指定页，结束后选中该页
	 */
	private void smoothScrollTo(int item) {
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		int dx = item * getWidth() - getScrollX();
		// Already resting on the selected page, so there is nothing to animate or commit.
		if (dx == 0 && item == curItem) {
			settleTarget = -1;
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		settleTarget = item;
		setScrollState(SCROLL_STATE_SETTLING);
		// Already on the boundary of a different page, for example after a drag that stopped
		// exactly on it, so the commit is posted without animating.
		if (dx == 0) {
			removeCallbacks(endScrollRunnable);
			post(endScrollRunnable);
			return;
		}
		scroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (settleTarget >= 0 && scrollState == SCROLL_STATE_SETTLING) {
			removeCallbacks(endScrollRunnable);
			post(endScrollRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(endScrollRunnable);
		super.onDetachedFromWindow();
	}
}
