/*
 * Supplies banner images to an adapter-driven view: each item is a map whose "imageUrl" is loaded
 * through Universal Image Loader into a full-size ImageView. Loading, empty URLs and failures all
 * show the same placeholder drawable, and images are cached in memory and on disc. In
 * infinite-loop mode the count is reported as Integer.MAX_VALUE and getPosition folds any position
 * back onto the list with a modulo, so the list can be scrolled without end. Clicks go to an
 * optional OnADClickListener together with the row's map, and setInfiniteLoop returns the adapter
 * so it can be chained after construction.
 */
package com.evlador.android.customview.bannerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evlador.android.util.ResourceUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 功能：广告轮播Banner条的适配器
 */

public class ImagePagerAdapter extends BaseAdapter {

	/**
	 * The handler receives the clicked image view and the row map it was bound to, so it can read
	 * keys such as "imageUrl".
	 */
	public interface OnADClickListener {
		public void adClick(View view, HashMap<String, Object> obj);
	}

	private OnADClickListener onADClickListener;

	public OnADClickListener getOnADClickListener() {
		return onADClickListener;
	}

	public void setOnADClickListener(OnADClickListener onADClickListener) {
		this.onADClickListener = onADClickListener;
	}

	private Context context;
	private boolean isInfiniteLoop;
	private List<HashMap<String, Object>> listMap;
	/**
	 * Element count captured once in the constructor; getPosition's modulo and getCount's loop
	 * check use it, so later changes to the list are not seen there.
	 */
	private int size;

	public ImagePagerAdapter(Context context, List<HashMap<String, Object>> urls) {
		this.context = context;
		this.listMap = urls;
		if (listMap != null) {
			size = listMap.size();
		}

		isInfiniteLoop = false;
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader singleton is initialised with the default configuration each time
		// an adapter is constructed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder() //

		.showStubImage(ResourceUtil.getDrawableId(context, "image_space_banner"))//
				.showImageForEmptyUri(ResourceUtil.getDrawableId(context, "image_space_banner"))//
				.showImageOnFail(ResourceUtil.getDrawableId(context, "image_space_banner"))//
				.cacheInMemory(true)//
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// With looping on and 3 items the count is Integer.MAX_VALUE; with looping off it is the
		// live list size, or 0 when the list is null.
		return isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : listMap == null ? 0 : listMap.size();
	}

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * 获取位置
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Maps a virtual position to a list index, e.g. size 3 and position 7 give 7 % 3 = 1; with
		// looping off the position is returned unchanged.
		return isInfiniteLoop ? position % size : position;
	}

	/**
	 * 获取适配View
	 * 
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// The row map is fetched before the view is created or reused, so the image and the click
		// below always belong to the current position.
		final HashMap<String, Object> map = (HashMap<String, Object>) getItem(getPosition(position));
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The holder is stored as the tag so a recycled view skips building a new ImageView.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage((String) map.get("imageUrl"), holder.imageView,
				options);
		// The listener is replaced on every bind; a recycled view would otherwise report the map
		// of the row it showed before.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onADClickListener != null) {
					onADClickListener.adClick(holder.imageView, map);
				}
			}
		});
		return view;
	}

	/**
	 * 返回是否循环
	 * 
	 * @return
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * 设置循环
	 * 
	 * @param isInfiniteLoop
	 * @return
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 视图缓存
	 * 
	 */
	private static class ViewHolder {
		ImageView imageView;
	}

}
