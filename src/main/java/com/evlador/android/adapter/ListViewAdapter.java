/*
 * Binds a flat list of row maps to a ListView, building each row from one layout id and a list of
 * per-widget configs whose entries line up by index with the ViewHolder's views. getView inflates
 * or reuses a row, lets WidgetParseUtil fill it from the row map, then wires text watchers that
 * copy edits back into the map, click handlers that forward to the registered listeners, and focus
 * restoring driven by the shared index field. Until setListMap supplies data the adapter reports
 * zero rows.
 */
package com.evlador.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evlador.android.model.ViewHolder;
import com.evlador.android.util.ResourceUtil;
import com.evlador.android.util.WidgetParseUtil;

import java.util.HashMap;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private OnRowClickListener onRowClickListener;
	private OnRowLongClickListener onRowLongClickListener;
	private OnItemClickListener onItemClickListener;
	private int resourceId;
	private Context context;
	private List<HashMap<String, Object>> listMap;
	private List<HashMap<String, Object>> idsWithViewtypesAndColumnname;
	private DisplayImageOptions options;
	private boolean mBusy = false;
	private RelativeLayout.LayoutParams[] paramsArray;
	private boolean isBigImage;
	/**
	 * Position of the row whose EditText was last touched; -1 means none yet.
	 */
	private int index = -1;
	private ImageLoadingListener imageLoadingListener;

	/**
	 * The caller's image options are used as given; a null listener leaves imageLoadingListener
	 * null, which makes getView use the setWidgetContent overload without a listener.
	 */
	public ListViewAdapter(Context context, int resourceId, List<HashMap<String, Object>> idsWithViewtypesAndColumnname, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
		this.resourceId = resourceId;
		this.idsWithViewtypesAndColumnname = idsWithViewtypesAndColumnname;
		this.context = context;
		this.options = options;
		if (imageLoadingListener != null) {
			this.imageLoadingListener = imageLoadingListener;
		}
	}

	public ListViewAdapter(Context context, int resourceId, List<HashMap<String, Object>> idsWithViewtypesAndColumnname) {

		this.resourceId = resourceId;
		this.idsWithViewtypesAndColumnname = idsWithViewtypesAndColumnname;
		this.context = context;
		// Default image options: the drawable named "image_place" while loading, memory and disk
		// caching, and EXIF orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(ResourceUtil.getDrawableId(context, "image_place")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	// row点击事件
	public interface OnRowClickListener {
		public void rowClick(View view, HashMap<String, Object> map);
	}

	// row长按事件
	public interface OnRowLongClickListener {
		public void rowLongClick(View view, HashMap<String, Object> map);
	}

	// 显式声明 某一控件的 事件监听
	@SuppressWarnings ("hiding")
	public interface OnItemClickListener {
		public void itemClick(View view, String viewId, HashMap<String, Object> map);
	}

	public OnRowClickListener getOnRowClickListener() {
		return onRowClickListener;
	}

	public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
		this.onRowClickListener = onRowClickListener;
	}

	public OnRowLongClickListener getOnRowLongClickListener() {
		return onRowLongClickListener;
	}

	public void setOnRowLongClickListener(OnRowLongClickListener onRowLongClickListener) {
		this.onRowLongClickListener = onRowLongClickListener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public boolean getFlagBusy() {
		return mBusy;
	}

	public void setListMap(List<HashMap<String, Object>> listMap) {
		this.listMap = listMap;
	}

	public List<HashMap<String, Object>> getListMap() {
		return listMap;
	}

	@Override
	public int getCount() {
		return listMap == null ? 0 : listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row map is captured by every watcher and listener created below.
		final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = (LayoutInflater.from(context)).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			// initWidget runs only on inflation, so paramsArray must be set before the first rows
			// are created.
			WidgetParseUtil.initWidget(viewHolder, convertView, idsWithViewtypesAndColumnname, paramsArray);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Watchers from the previous bind hold the old row's map and are removed before the
			// view is refilled, so they cannot copy this row's text into that map.
			WidgetParseUtil.removeTextWatchers(viewHolder);
		}

		if (imageLoadingListener != null) {
			WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map, options, imageLoadingListener);
		} else {
			WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map, options);
		}

		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			final int orderId = i;
			// Config entry i describes holder view i; only an exact "EditText" type gets a watcher
			// and a touch listener.
			if (idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText")) {
				if (viewHolder.getViewHolderViews().get(i) != null) {
					TextWatcher watcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable e) {

							// Writes the field's current text under its mapKey, so rebinding from
							// the map restores what the user typed after the view is recycled.
							map.put(idsWithViewtypesAndColumnname.get(orderId).get("mapKey").toString(), e.toString());
						}
					};
					WidgetParseUtil.addTextWatcher((EditText) viewHolder.getViewHolderViews().get(i), watcher);
					((EditText) viewHolder.getViewHolderViews().get(i)).setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								// Recorded on finger-up; returning false below still lets the
								// EditText take the touch and focus.
								index = position;
							}
							return false;
						}
					});
				}
			}
		}

		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			// Substring match: any type containing "OnClickListener" gets a handler that reports
			// the config's mapKey as the view id.
			if (idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("OnClickListener") ) {
				final String temp = idsWithViewtypesAndColumnname.get(i).get("mapKey").toString();

				if (viewHolder.getViewHolderViews().get(i) != null) {
					viewHolder.getViewHolderViews().get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (onItemClickListener != null) {
								onItemClickListener.itemClick(view, temp, map);
							}
						}
					});
				}
			}
		}

		// Row listeners are replaced on every bind so the closures refer to the map of the row now
		// shown; listener fields are read at click time.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onRowClickListener != null) {
					onRowClickListener.rowClick(view, map);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				if (onRowLongClickListener != null) {
					onRowLongClickListener.rowLongClick(view, map);
				}
				// Returning true consumes the long press so no click follows it.
				return true;
			}
		});

		// For example, tapping the EditText in row 4 sets index to 4; on the next refresh every
		// EditText clears focus and only row 4's requests it again.
		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			if (idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText") && viewHolder.getViewHolderViews().get(i) != null) {
				((EditText) viewHolder.getViewHolderViews().get(i)).clearFocus();
				if (index != -1 && index == position) {
					((EditText) viewHolder.getViewHolderViews().get(i)).requestFocus();
				}
			}
		}

		return convertView;
	}

	public RelativeLayout.LayoutParams[] getParamsArray() {
		return paramsArray;
	}

	public void setParamsArray(RelativeLayout.LayoutParams[] params) {
		this.paramsArray = params;
	}

	public boolean isBigImage() {
		return isBigImage;
	}

	public void setBigImage(boolean isBigImage) {
		this.isBigImage = isBigImage;
	}

}
