/*
 * ExpandableListView that draws a header view for the group at the top of the list over its rows
 * and lets taps on it expand or collapse that group. The adapter must implement HeaderAdapter; its
 * state for the first visible position decides whether the header is hidden, pinned, or pushed up
 * by the next group. An internal scroll listener, the layout pass, and onLayout all call
 * configureHeaderView, which fills, measures and positions the header and sets the visibility flag
 * that dispatchDraw and touch handling read. The header is never added as a child: it is measured,
 * laid out and drawn by hand.
 */
package com.evlador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 功能：组头悬停的ExpandableListView。顶部组的组头固定在列表顶端，
 * 被下一组顶上去时跟着上移；点击悬停组头可展开/收起该组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	/**
	 * 悬停组头的适配器接口
	 */
	public interface HeaderAdapter {
		/** 不显示悬停组头 */
		public static final int PINNED_HEADER_GONE = 0;
		/** 悬停组头显示在顶端 */
		public static final int PINNED_HEADER_VISIBLE = 1;
		/** 悬停组头被下一组顶上去 */
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/** 获取首个可见位置的组头状态，childPosition为-1表示组行本身 */
		int getHeaderState(int groupPosition, int childPosition);

		/** 用该组数据填充悬停组头 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/** 记录组的展开状态：0收起，1展开 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	/**
	 * Full opacity; the header fades toward 0 as it is pushed out.
	 */
	private static final int MAX_ALPHA = 255;

	/**
	 * Null unless the adapter set through setAdapter implements HeaderAdapter, which turns the
	 * pinned header off.
	 */
	private HeaderAdapter headerAdapter;
	private View headerView;
	/**
	 * Set only by configureHeaderView; it gates both drawing and touch capture of the header.
	 */
	private boolean headerViewVisible;
	private int headerViewWidth;
	private int headerViewHeight;
	/** 当前按下位置是否在悬停组头上 */
	private boolean headerTouched;

	/** 使用者设置的滚动监听，由内部监听转发 */
	private OnScrollListener userScrollListener;

	/**
	 * Always installed as the real listener so the header is updated on every scroll; the caller's
	 * listener is forwarded afterwards.
	 */
	private final OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			configureHeaderView(firstVisibleItem);
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// Calls super because the overridden setOnScrollListener only stores a user listener.
		super.setOnScrollListener(scrollListener);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(scrollListener);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(scrollListener);
	}

	/**
	 * 设置悬停组头视图
	 */
	public void setHeaderView(View view) {
		headerView = view;
		if (view != null) {
			// Supplies default params so measureHeader can read a layout height.
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Fading edges would dim the header drawn at the top.
			setFadingEdgeLength(0);
		}
		// Hidden until the next configureHeaderView decides otherwise.
		headerViewVisible = false;
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	/**
	 * 滚动监听仍可设置，悬停组头的更新不受影响
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Runs after super.onMeasure so the list's measured width is available for the
			// header's width.
			measureHeader();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerViewWidth, headerViewHeight);
			// Re-evaluates the header after each layout, since rows may have moved without a
			// scroll event.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void measureHeader() {
		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// A fixed positive layout height is used exactly; otherwise the header takes the height it
		// wants.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(widthSpec, heightSpec);
		headerViewWidth = headerView.getMeasuredWidth();
		headerViewHeight = headerView.getMeasuredHeight();
	}

	/**
	 * 按首个可见位置更新悬停组头：填充数据，并在被下一组顶起时上移
	 */
	public void configureHeaderView(int firstVisiblePosition) {
		if (headerView == null || headerAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			headerViewVisible = false;
			return;
		}
		long packed = getExpandableListPosition(firstVisiblePosition);
		int groupPosition = getPackedPositionGroup(packed);
		// -1 when the first visible row is the group row itself.
		int childPosition = getPackedPositionChild(packed);
		int state = headerAdapter.getHeaderState(groupPosition, childPosition);
		// groupPosition is negative when the first visible position maps to no group, such as a
		// list header.
		if (state == HeaderAdapter.PINNED_HEADER_GONE || groupPosition < 0) {
			headerViewVisible = false;
			return;
		}
		int y = 0;
		int alpha = MAX_ALPHA;
		// The first child is the first visible row, so its bottom is where the next group begins.
		if (state == HeaderAdapter.PINNED_HEADER_PUSHED_UP && getChildCount() > 0) {
			// 首个可见行的底边就是下一组的顶边
			int bottom = getChildAt(0).getBottom();
			if (bottom < headerViewHeight) {
				// Example: header height 60 and row bottom 40 give y = -20, so the header is
				// shifted up by 20, and alpha = 255 * 40 / 60 = 170.
				y = bottom - headerViewHeight;
				// Math.max guards against division by zero for a header measured at height 0.
				alpha = MAX_ALPHA * (headerViewHeight + y) / Math.max(1, headerViewHeight);
			}
		}
		// The adapter fills the header for this group; it may change the header's content and
		// request layout.
		headerAdapter.configureHeader(headerView, groupPosition, childPosition, alpha);
		if (headerView.isLayoutRequested()) {
			// 填充内容后尺寸可能变化，重新测量
			measureHeader();
		}
		// Lays out again only when the offset moved or a new measurement is pending.
		if (headerView.getTop() != y || headerView.isLayoutRequested()) {
			headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
		}
		headerViewVisible = true;
		// Redraw so dispatchDraw paints the header at its new place.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerViewVisible && headerView != null) {
			// Drawn after the rows so the header covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/**
	 * 悬停组头上的按下/抬起由组头处理，不再传给下面的行
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts on the visible header belongs to the header until it ends.
			headerTouched = isOnHeader(ev);
			if (headerTouched) {
				// The list never sees this DOWN, so rows under the header are not pressed.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (headerTouched) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (headerTouched) {
				headerTouched = false;
				// Counts as a click only when the finger is lifted still inside the header.
				if (isOnHeader(ev)) {
					headerViewClick();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends the header gesture without a click.
			if (headerTouched) {
				headerTouched = false;
				return true;
			}
			break;
		default:
			if (headerTouched) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOnHeader(MotionEvent ev) {
		// Event coordinates are view-relative; the header's top is negative while pushed up, so
		// only its visible part is hit.
		return headerViewVisible && headerView != null && ev.getX() >= 0
				&& ev.getX() <= headerViewWidth && ev.getY() >= headerView.getTop()
				&& ev.getY() <= headerView.getBottom();
	}

	/**
	 * 点击悬停组头：收起或展开该组，记录状态后选中该组
	 */
	private void headerViewClick() {
		// Uses the same first visible position as configureHeaderView, so the group acted on is
		// the one shown in the header.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(packed);
		if (groupPosition < 0 || headerAdapter == null) {
			return;
		}
		if (isGroupExpanded(groupPosition)) {
			collapseGroup(groupPosition);
			// Tells the adapter the new state, 0 collapsed and 1 expanded.
			headerAdapter.setGroupClickStatus(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			headerAdapter.setGroupClickStatus(groupPosition, 1);
		}
		// Scrolls so the group row sits at the top after the change.
		setSelectedGroup(groupPosition);
	}
}
