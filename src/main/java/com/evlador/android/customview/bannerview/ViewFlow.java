/*
 * Shows one adapter view at a time across the full width and holds at most three loaded views: the
 * ones before, at and after currentAdapterIndex, placed at slot times width. A slot's adapter
 * position is currentAdapterIndex - currentBufferIndex + slot. A drag scrolls within the loaded
 * views; on release snapTo animates to a slot, and switchRunnable reloads the window around the
 * new position and tells the indicator and the listener. Adapter changes reload the window in
 * place through dataSetObserver.
 */
package com.evlador.android.customview.bannerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 功能：广告轮播Banner条。每次显示适配器的一个视图（铺满控件），左右拖动或滑动切换到
 * 上一个/下一个；只加载当前视图和左右相邻的视图。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * 视图切换监听
	 */
	public interface ViewSwitchListener {
		/**
		 * 切换到新视图时调用
		 * 
		 * @param view
		 *            当前显示的视图
		 * @param position
		 *            该视图在适配器中的位置
		 */
		void onSwitched(View view, int position);
	}

	private static final int SNAP_DURATION = 300;
	/** 算作滑动的最小速度（dp/秒）和最小距离（dp） */
	private static final int MIN_FLING_VELOCITY = 400;
	private static final int MIN_FLING_DISTANCE = 25;

	private Adapter adapter;
	private FlowIndicator indicator;
	private ViewSwitchListener viewSwitchListener;

	/** 已加载的视图，依次是当前位置的前一个、当前、后一个（两端时少一个） */
	private final ArrayList<View> loadedViews = new ArrayList<View>();
	/** 当前视图在适配器中的位置 */
	private int currentAdapterIndex;
	/** 当前视图在已加载视图中的位置 */
	private int currentBufferIndex;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int flingDistance;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;
	/** 正在滚向的已加载视图位置，-1表示没有在滚动 */
	private int snapTarget = -1;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// Reloads around the current position with rebind, so every view is rebuilt from the
			// changed data.
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	/** 滚动结束后切换视图，放在绘制之外执行 */
	private final Runnable switchRunnable = new Runnable() {

		@Override
		public void run() {
			int target = snapTarget;
			snapTarget = -1;
			// Landing back on the current slot reloads and reports nothing.
			if (target >= 0 && target != currentBufferIndex) {
				// Current item 5 in slot 1 with target slot 2 gives item 6. Its view keeps its
				// place on screen, because loadViews scrolls to the view's new slot.
				loadViews(currentAdapterIndex + target - currentBufferIndex, false);
				notifySwitched();
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		minFlingVelocity = Math.max(configuration.getScaledMinimumFlingVelocity(),
				(int) (MIN_FLING_VELOCITY * density));
		flingDistance = (int) (MIN_FLING_DISTANCE * density);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// 换了适配器，旧视图不再复用
		removeAllViewsInLayout();
		loadedViews.clear();
		// currentAdapterIndex is left as it was; with no loaded views, loadViews keeps nothing, so
		// the old value has no effect.
		currentBufferIndex = 0;
		setSelection(0);
	}

	/**
	 * 设置位置指示器，并把本控件交给它
	 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	@Override
	public View getSelectedView() {
		return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return adapter == null || adapter.getCount() == 0 ? INVALID_POSITION : currentAdapterIndex;
	}

	/**
	 * 直接切换到指定位置
	 */
	@Override
	public void setSelection(int position) {
		stopScrolling();
		// An empty or missing adapter clears every view and reports no switch.
		if (adapter == null || adapter.getCount() == 0) {
			loadViews(0, true);
			return;
		}
		// With 4 items, 9 becomes 3.
		position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		loadViews(position, false);
		notifySwitched();
	}

	/**
	 * 数据变化后按当前位置重新生成视图
	 */
	private void resetViews() {
		stopScrolling();
		int count = adapter == null ? 0 : adapter.getCount();
		// With no items the clamp gives 0: the min with -1, then the max with 0.
		loadViews(Math.max(0, Math.min(currentAdapterIndex, count - 1)), true);
	}

	private void stopScrolling() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		removeCallbacks(switchRunnable);
		snapTarget = -1;
		dragging = false;
	}

	/**
	 * 加载以position为中心的视图。仍在范围内的旧视图直接保留（rebind为true时重新绑定），
	 * 其余旧视图作为convertView复用。
	 */
	private void loadViews(int position, boolean rebind) {
		// Adapter position held in slot 0.
		int oldFirst = currentAdapterIndex - currentBufferIndex;
		int count = adapter == null ? 0 : adapter.getCount();
		// With 5 items, position 0 loads 0..1 (slot 0), 2 loads 1..3 (slot 1) and 4 loads 3..4
		// (slot 1); with no items last is -1 and nothing loads.
		int first = Math.max(0, position - 1);
		int last = count == 0 ? -1 : Math.min(count - 1, position + 1);

		SparseArray<View> kept = new SparseArray<View>();
		ArrayList<View> spare = new ArrayList<View>();
		for (int i = 0; i < loadedViews.size(); i++) {
			int p = oldFirst + i;
			// Views still inside the window stay unless rebind is set; the rest become convertView
			// candidates, and any left unused are dropped.
			if (!rebind && p >= first && p <= last) {
				kept.put(p, loadedViews.get(i));
			} else {
				spare.add(loadedViews.get(i));
			}
		}
		// The in-layout removals and additions avoid a layout pass per view; one requestLayout
		// follows.
		removeAllViewsInLayout();
		loadedViews.clear();

		for (int p = first; p <= last; p++) {
			View view = kept.get(p);
			if (view == null) {
				View convertView = spare.isEmpty() ? null : spare.remove(spare.size() - 1);
				view = adapter.getView(p, convertView, this);
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// A view without layout parameters gets MATCH_PARENT, since onMeasure reads their
			// height.
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(view, -1, lp, true);
			loadedViews.add(view);
		}
		currentAdapterIndex = count == 0 ? 0 : position;
		currentBufferIndex = count == 0 ? 0 : position - first;
		// Uses the current width; onLayout re-aligns once the width is known or changes.
		scrollTo(currentBufferIndex * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (view == null) {
			return;
		}
		if (indicator != null) {
			indicator.onSwitched(view, currentAdapterIndex);
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(view, currentAdapterIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// Height is the exact size given, or else the tallest child within the parent's limit:
		// children 200 and 300 high under wrap_content give 300.
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxChildHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// 子视图都铺满控件
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Any child of a different height is measured again to exactly that height, so every
			// view fills the control.
			if (child.getMeasuredHeight() != height) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (snapTarget < 0 && !dragging) {
			scrollTo(currentBufferIndex * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// 换算成在整个适配器中的滚动位置
			int offset = (currentAdapterIndex - currentBufferIndex) * getWidth();
			indicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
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
		// True once a drag starts, sending the rest of the gesture to onTouchEvent; a down during
		// a snap counts as a drag at once. A mostly vertical move does not stop a drag from
		// starting later if the sideways move grows larger.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (loadedViews.isEmpty()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (!dragging) {
				checkStartDrag(ev);
			}
			if (dragging) {
				float x = ev.getX();
				int maxScroll = (loadedViews.size() - 1) * getWidth();
				// Follows the finger in reverse, held within the loaded views, so there is no
				// pulling past the first or last item.
				int scrollX = (int) Math.max(0, Math.min(maxScroll, getScrollX() + lastX - x));
				lastX = x;
				scrollTo(scrollX, 0);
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
				if (Math.abs(velocity) > minFlingVelocity && Math.abs(ev.getX() - downX) > flingDistance) {
					// A fling to the right returns to the left of the two visible slots, and a
					// fling to the left goes to the right one. Otherwise more than half way moves
					// on: scroll 1600 with width 1000 gives slot 2.
					target = velocity > 0 ? page : page + 1;
				} else {
					target = fraction > 0.5f ? page + 1 : page;
				}
				// As at most one slot lies on each side of the current one, the target is never
				// more than one item away.
				snapTo(target);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				snapTo(currentBufferIndex);
			}
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		downX = lastX = ev.getX();
		downY = ev.getY();
		// 正在滚动时按下直接接管，停在当前位置继续拖动
		if (snapTarget >= 0) {
			scroller.abortAnimation();
			removeCallbacks(switchRunnable);
			snapTarget = -1;
			dragging = true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.clear();
		velocityTracker.addMovement(ev);
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	/**
	 * 横向移动超过阈值且大于纵向移动时开始拖动
	 */
	private void checkStartDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// Needs at least two loaded views; with one there is nothing to swipe to.
		if (!dragging && dx > touchSlop && dx > dy && loadedViews.size() > 1) {
			dragging = true;
			// 从越过阈值处开始跟随，避免跳动
			lastX = ev.getX() > downX ? downX + touchSlop : downX - touchSlop;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 滚动到指定的已加载视图，结束后切换
	 */
	private void snapTo(int bufferIndex) {
		bufferIndex = Math.max(0, Math.min(bufferIndex, loadedViews.size() - 1));
		snapTarget = bufferIndex;
		int dx = bufferIndex * getWidth() - getScrollX();
		// Already aligned, for example after a release exactly on a slot edge, so the switch is
		// posted without animating.
		if (dx == 0) {
			removeCallbacks(switchRunnable);
			post(switchRunnable);
			return;
		}
		scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (snapTarget >= 0 && !dragging) {
			removeCallbacks(switchRunnable);
			post(switchRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(switchRunnable);
	}
}
