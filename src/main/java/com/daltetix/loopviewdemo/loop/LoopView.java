/*
 * Shows a list of data maps as an endlessly wrapping carousel built from only three inflated pages
 * inside a LoopViewPager, with one indicator dot per item and optional timed auto play. Callers
 * run init to give the page layout and widget mapping, optionally setParamsArray, then setData,
 * which inflates and fills the pages and wires the listeners. The pager rests on the middle page.
 * When a side page is selected, nowshow steps and wraps, the dots and the three pages are refilled
 * around it, and the pager jumps back to the middle. A Handler tick drives auto play, and
 * attaching to or detaching from a window and touches start or stop it.
 */
package com.daltetix.loopviewdemo.loop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evlador.android.model.ViewHolder;
import com.evlador.android.util.ResourceUtil;
import com.evlador.android.util.WidgetParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 轮播图
 */
public class LoopView extends RelativeLayout {

	/**
	 * Kept so pages and dots can be inflated and resource ids resolved after construction.
	 */
	private Context context;
	private LoopViewPager lvp_loopview_custvp;

	/**
	 * Must be set by init before setData, which inflates it once per page.
	 */
	private int childResourceId;	//轮播图页item布局
	/**
	 * Index 0 shows the previous item, 1 the current and 2 the next; the same three views are
	 * reused for every move.
	 */
	private View threeViews[] = new View[3];		//轮播三张滚动图片

	private List<HashMap<String, Object>> loopData;		//load数据	
	/**
	 * Index into loopData of the item on the middle page, kept within 0 to size minus 1 by
	 * wrapping.
	 */
	private int nowshow = 0;		//当前展示图位置

	private ViewGroup ll_loopview_custpoint;	//index点核

	/**
	 * Becomes true in setData only with more than one item and a nonzero interval;
	 * onAttachedToWindow and the touch listener act only when it is set.
	 */
	private boolean needToLoop = false;		//是否需要轮播
	private boolean isSinglePhoto = false;	//是否是单个图片

	/**
	 * Created with no Looper argument, so ticks run on the looper of the thread that builds the
	 * view.
	 */
	Handler handler = new Handler();
	/**
	 * Zero means no auto play; the init form without an interval sets it to zero.
	 */
	private long loopIntervalTime;	//轮播时间间隔
	/**
	 * Each tick selects page 2, which onPageSelected takes as one step forward before it recentres
	 * on page 1, then the tick reposts itself.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			lvp_loopview_custvp.setCurrentItem(2);
			handler.postDelayed(this, loopIntervalTime);
		}
	};

	/**
	 * Passed unchanged to WidgetParseUtil, both to bind each page's widgets and to fill them from
	 * a data map.
	 */
	private List<HashMap<String, Object>> idsWithViewtypesAndColumnname;

	/**
	 * The same list object is given to the adapter, so clearing and refilling it changes the
	 * adapter's pages.
	 */
	private List<View> listOfViews;		//滚动图片三张图片
	private myLoopPagerAdapter mAdapter;
	/**
	 * Handed to WidgetParseUtil.initWidget, so it only takes effect when setParamsArray is called
	 * before setData.
	 */
	private RelativeLayout.LayoutParams[] paramsArray;

	/**
	 * Parallel to threeViews: holder i holds the widgets of page i.
	 */
	private ViewHolder viewHolders[] = new ViewHolder[3];
	private DisplayImageOptions options;

	private ViewHolder singleViewHolder;
	private View singleView;

	private MyOnClickListener myOnClickListener;	//滚动图片item选中 回调
	private OnLoopListener onLoopListener;	//滚动图片停止滚动 回调

	public interface MyOnClickListener {
		void myOnClick(int position, HashMap<String, Object> loopData);
	}

	public interface OnLoopListener {
		void onLoop(int position, HashMap<String, Object> loopData);
	}

	/**
	 * Used when inflated from XML; the view_loopview layout must contain both the pager id and the
	 * dot container id.
	 */
	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "view_loopview"), this);

		lvp_loopview_custvp = (LoopViewPager) findViewById(ResourceUtil.getId(
				context, "lvp_loopview_custvp"));

		ll_loopview_custpoint = (ViewGroup) findViewById(ResourceUtil.getId(
				context, "ll_loopview_custpoint"));

		// Images are decoded downsampled by a whole-number factor in RGB_565, which uses two bytes
		// per pixel rather than four, cached in memory and on disk, and EXIF orientation is
		// applied.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * Does the same setup as the XML constructor, for creation in code.
	 */
	public LoopView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "view_loopview"), this);

		lvp_loopview_custvp = (LoopViewPager) findViewById(ResourceUtil.getId(
				context, "lvp_loopview_custvp"));

		ll_loopview_custpoint = (ViewGroup) findViewById(ResourceUtil.getId(
				context, "ll_loopview_custpoint"));

		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * init
	 * 
	 * @param childResourceId
	 * @param idsWithViewtypesAndColumnname
	 */
	public void init(int childResourceId,
			List<HashMap<String, Object>> idsWithViewtypesAndColumnname) {
		this.childResourceId = childResourceId;
		// Clears any earlier interval, so this form turns auto play off for the next setData.
		loopIntervalTime = 0;
		this.idsWithViewtypesAndColumnname = idsWithViewtypesAndColumnname;
	}

	/**
	 * init
	 * 
	 * @param childResourceId
	 * @param idsWithViewtypesAndColumnname
	 * @param intervalTime
	 */
	public void init(int childResourceId,
			List<HashMap<String, Object>> idsWithViewtypesAndColumnname,
			long intervalTime) {
		this.childResourceId = childResourceId;
		// Zero here also turns auto play off; the timer itself is only started by setData.
		loopIntervalTime = intervalTime;
		this.idsWithViewtypesAndColumnname = idsWithViewtypesAndColumnname;
	}

	/**
	 * Rebuilds the pages, dots, adapter and listeners and restarts at item 0. The list needs at
	 * least one entry: with none, the single-page branch reaches loopData.get(0) and throws.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		loopData = data;
		listOfViews = new ArrayList<View>();
		nowshow = 0;

		// if loopData's count <= 1, no need to loop
		isSinglePhoto = loopData.size() <= 1;

		if (!isSinglePhoto) {
			for (int i = 0; i < 3; i++) {
				
				threeViews[i] = LayoutInflater.from(context).inflate(
						childResourceId, null);

				viewHolders[i] = new ViewHolder();
				WidgetParseUtil.initWidget(viewHolders[i], threeViews[i],
						idsWithViewtypesAndColumnname, paramsArray);

				// Worked case with four items: page 0 gets item 3, page 1 gets item 0 and page 2
				// gets item 1. With two items, pages 0 and 2 both show item 1.
				if (i == 0) {
					WidgetParseUtil.setWidgetContent(viewHolders[i],
							idsWithViewtypesAndColumnname,
							loopData.get(loopData.size() - 1), options); // last item goes to the left page
				} else {
					if (i == 1) {
						WidgetParseUtil.setWidgetContent(viewHolders[i],
								idsWithViewtypesAndColumnname, loopData.get(0),
								options);
					} else {
						WidgetParseUtil.setWidgetContent(viewHolders[i],
								idsWithViewtypesAndColumnname, loopData.get(1),
								options);
					}
				}
				listOfViews.add(threeViews[i]);
			}
		} else {
			// A single item gets one page, with no dots, no page listener and no auto play.
			singleView = LayoutInflater.from(context).inflate(childResourceId,
					null);
			singleViewHolder = new ViewHolder();
			WidgetParseUtil.initWidget(singleViewHolder, singleView,
					idsWithViewtypesAndColumnname, paramsArray);
			WidgetParseUtil.setWidgetContent(singleViewHolder,
					idsWithViewtypesAndColumnname, loopData.get(0), options);

			listOfViews.add(singleView);

		}

		if (!isSinglePhoto) {
			// set index point
			// set params

			if (ll_loopview_custpoint.getChildCount() > 0) {
				ll_loopview_custpoint.removeAllViews();
			}

			for (int i = 0; i < loopData.size(); i++) {
				ImageView pointiv = new ImageView(context);
				// Sized at 20 by 20 raw pixels, not scaled for screen density.
				pointiv.setLayoutParams(new LayoutParams(20, 20));

				if (i == 0) {
					pointiv.setBackgroundResource(ResourceUtil.getDrawableId(
							context, "looppoint_now"));
				} else {
					pointiv.setBackgroundResource(ResourceUtil.getDrawableId(
							context, "looppoint_other"));
				}

				// Dot i stands for item i, which the page listener relies on when it looks up
				// children by item position.
				ll_loopview_custpoint.addView(pointiv);
			}
		}

		mAdapter = new myLoopPagerAdapter(listOfViews);
		lvp_loopview_custvp.setAdapter(mAdapter);

		if (!isSinglePhoto) {
			// Set before the listener is attached, so this first move to the middle page does not
			// shift nowshow.
			lvp_loopview_custvp.setCurrentItem(1);

			lvp_loopview_custvp
					.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int selectPosition) {
							// Page 1 is already the resting page, so selecting it does nothing.
							// Page 0 moves nowshow back by one, and page 2 moves it forward by
							// one.
							int step = 1;
							switch (selectPosition) {
							case 1:
								return;
							case 0:
								step = -1;
								break;

							default:
								break;
							}

							// With three items and nowshow 2, selecting page 2 gives 3, which
							// wraps to 0; selecting page 0 while nowshow is 0 gives -1, which
							// wraps to 2.
							nowshow = nowshow + step;
							switch (step) {
							case -1:
								if (nowshow < 0) {
									nowshow = loopData.size() - 1;
								}

								break;

							default:
								if (nowshow == loopData.size()) {
									nowshow = 0;
								}
								break;
							}

							// Every dot is reset before the one at nowshow is marked, so exactly
							// one dot shows as current.
							for (int i = 0; i < loopData.size(); i++) {
								ll_loopview_custpoint
										.getChildAt(i)
										.setBackgroundResource(
												ResourceUtil
														.getDrawableId(
																context,
																"looppoint_other"));
								if (i == nowshow) {
									ll_loopview_custpoint
											.getChildAt(i)
											.setBackgroundResource(
													ResourceUtil
															.getDrawableId(
																	context,
																	"looppoint_now"));
								}
							}
							
							// 滚动图片停止滚动 回调
							if(onLoopListener != null){
								onLoopListener.onLoop(nowshow, loopData.get(nowshow));
							}

							// This is the adapter's own list, so it is refilled with the same
							// three views in the same order.
							listOfViews.clear();
							
							//滚动图片填内容数据
							for (int i = 0; i < 3; i++) {
								// The loop index and the holder it fills differ: i 0 fills holder
								// 2 with the next item and i 2 fills holder 0 with the previous
								// one, so the pages still read previous, current, next. With four
								// items and nowshow 3, holder 2 gets item 0, holder 1 gets item 3
								// and holder 0 gets item 2.
								if (i == 0) {

									WidgetParseUtil
											.setWidgetContent(
													viewHolders[2],
													idsWithViewtypesAndColumnname,
													loopData.get(((nowshow + 1) == loopData
															.size() ? 0
															: nowshow + 1)),
													options);

								} else if (i == 1) {
									WidgetParseUtil.setWidgetContent(
											viewHolders[1],
											idsWithViewtypesAndColumnname,
											loopData.get(nowshow), options);
								} else {
									WidgetParseUtil
											.setWidgetContent(
													viewHolders[0],
													idsWithViewtypesAndColumnname,
													loopData.get(((nowshow - 1) < 0 ? loopData
															.size() - 1
															: nowshow - 1)),
													options);

								}
								listOfViews.add(threeViews[i]);

							}

							// The adapter returns POSITION_NONE from getItemPosition, so this rebuilds
							// every page before the pager is moved back to page 1.
							mAdapter.setList(listOfViews);
							mAdapter.notifyDataSetChanged();
							lvp_loopview_custvp.setCurrentItem(1);

						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});

		}
		
		// 滚动图片选中 回调
		if (!isSinglePhoto) {
			// Only the middle page takes clicks, and it reports nowshow together with that item's
			// data map.
			threeViews[1].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(myOnClickListener != null){
						myOnClickListener.myOnClick(nowshow, loopData.get(nowshow));
					}
					
				}
			});
			
			// Returns false so that the event still reaches the click listener and the pager.
			threeViews[1].setOnTouchListener(new OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching pauses auto play, and releasing restarts the full interval, as does a
					// cancel when the pager takes the gesture. A move also stops the timer until
					// the release or cancel.
					if (needToLoop) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							handler.removeCallbacks(runnable);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							handler.postDelayed(runnable, loopIntervalTime);
						} else {
							handler.removeCallbacks(runnable);
						}
					}
					return false;
				}
			});
			
		}else{
			// A single page always reports position 0.
			singleView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(myOnClickListener != null){
						myOnClickListener.myOnClick(0, loopData.get(0));
					}
				}
			});
		}

		if (!isSinglePhoto && loopIntervalTime != 0) {
			needToLoop = true;
			// Removing the tick first keeps a repeated setData from leaving two ticks queued.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, loopIntervalTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts a full interval when the view returns to a window, since the tick is removed on
		// detach.
		if (needToLoop) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, loopIntervalTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the tick keeps it from moving a pager that is no longer on screen.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	public MyOnClickListener getMyOnClickListener() {
		return myOnClickListener;
	}

	public void setMyOnClickListener(MyOnClickListener myOnClickListener) {
		this.myOnClickListener = myOnClickListener;
	}

	public RelativeLayout.LayoutParams[] getParamsArray() {
		return paramsArray;
	}

	public void setParamsArray(RelativeLayout.LayoutParams[] paramsArray) {
		this.paramsArray = paramsArray;
	}

	public OnLoopListener getOnLoopListener() {
		return onLoopListener;
	}

	public void setOnLoopListener(OnLoopListener onLoopListener) {
		this.onLoopListener = onLoopListener;
	}

	/**
	 * Serves pages straight from a list of views. The object for each page is its view, so
	 * isViewFromObject compares by identity, and pages are added and removed by their position in
	 * the current list.
	 */
	class myLoopPagerAdapter extends LoopPagerAdapter {

		private List<View> list;

		public myLoopPagerAdapter(List<View> list) {
			// A null list becomes an empty one, so getCount returns 0.
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<View>();
			}
		}

		public void setList(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((LoopViewPager) container).removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((LoopViewPager) container).addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// item no longer present, forces the pager to recreate every page
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
