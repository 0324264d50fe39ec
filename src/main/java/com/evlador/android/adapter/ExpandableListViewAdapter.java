/*
 * Binds a list of group maps, each carrying its children under the "child" key, to an
 * ExpandableListView, building group and child rows from two layout ids and two per-widget config
 * lists. Group and child views go through the same steps: inflate or reuse a view with a
 * ViewHolder, let WidgetParseUtil fill it from the row map, then attach text watchers that write
 * edits back into that map, click handlers that forward to the registered listeners, and focus
 * restoring. The index field is shared by all rows and remembers the last touched EditText.
 * setListMap must be called before any row is requested, and the layout-param arrays must be set
 * before the first views are inflated, because initWidget reads them only at inflation.
 */
package com.evlador.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evlador.android.model.ViewHolder;
import com.evlador.android.util.ResourceUtil;
import com.evlador.android.util.WidgetParseUtil;

import java.util.HashMap;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private OnRowClickListener onRowClickListener;
	private OnRowLongClickListener onRowLongClickListener;
	private OnItemClickListener onItemClickListener;
	private OnGroupRowClickListener onGroupRowClickListener;
	private OnGroupRowLongClickListener onGroupRowLongClickListener;
	private OnGroupItemClickListener onGroupItemClickListener;
	/**
	 * resourceId is the layout inflated for child rows and groupId the layout inflated for group
	 * rows.
	 */
	private int resourceId, groupId;
	private Context context;
	/**
	 * Each config list holds one map per widget with a "types" and a "mapKey" entry; entry i
	 * describes the ViewHolder's view i, so a config list must be at least as long as the holder's
	 * view list or the loops below throw IndexOutOfBoundsException.
	 */
	private List<HashMap<String, Object>> listMap, idsWithViewtypesAndColumnname, groupIdsWithViewtypesAndColumnname;
	private DisplayImageOptions options;
	private boolean mBusy = false;
	private RelativeLayout.LayoutParams[] paramsArray;
	private boolean isBigImage;
	/**
	 * Packed ExpandableListView position of the row whose EditText was last touched; -1 means no
	 * EditText has been touched yet.
	 */
	private long index = -1;
	private RelativeLayout.LayoutParams[] headParamsArray;

	public ExpandableListViewAdapter(Context context, int resourceId, int groupId, List<HashMap<String, Object>> idsWithViewtypesAndColumnname, List<HashMap<String, Object>> groupIdsWithViewtypesAndColumnname) {

		this.resourceId = resourceId;
		this.groupId = groupId;
		this.idsWithViewtypesAndColumnname = idsWithViewtypesAndColumnname;
		this.groupIdsWithViewtypesAndColumnname = groupIdsWithViewtypesAndColumnname;
		this.context = context;
		// Image options shared by every row: the drawable named "image_place" is shown while
		// loading, results are cached in memory and on disk, and EXIF orientation is taken into
		// account.
		options = new DisplayImageOptions.Builder().showImageOnLoading(ResourceUtil.getDrawableId(context, "image_place")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	// row点击事件
	public interface OnRowClickListener {
		public void rowClick(View childView, HashMap<String, Object> map);
	}

	// row长按事件
	public interface OnRowLongClickListener {
		public void rowLongClick(View childView, HashMap<String, Object> map);
	}

	// group点击事件
	public interface OnGroupRowClickListener {
		public void groupRowClick(View groupView, HashMap<String, Object> map);
	}

	// group长按事件
	public interface OnGroupRowLongClickListener {
		public void groupRowLongClick(View groupView, HashMap<String, Object> map);
	}

	// 显式声明 某一控件的 事件监听
	@SuppressWarnings("hiding")
	public interface OnItemClickListener {
		public void itemClick(View childItemView, String containerId, HashMap<String, Object> map);
	}

	// 显式声明 某一控件的 事件监听
	@SuppressWarnings("hiding")
	public interface OnGroupItemClickListener {
		public void groupItemClick(View groupItemView, String containerId, HashMap<String, Object> map);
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

	public OnGroupRowClickListener getOnGroupRowClickListener() {
		return onGroupRowClickListener;
	}

	public void setOnGroupRowClickListener(OnGroupRowClickListener onGroupRowClickListener) {
		this.onGroupRowClickListener = onGroupRowClickListener;
	}

	public OnGroupRowLongClickListener getOnGroupRowLongClickListener() {
		return onGroupRowLongClickListener;
	}

	public void setOnGroupRowLongClickListener(OnGroupRowLongClickListener onGroupRowLongClickListener) {
		this.onGroupRowLongClickListener = onGroupRowLongClickListener;
	}

	public OnGroupItemClickListener getOnGroupItemClickListener() {
		return onGroupItemClickListener;
	}

	public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
		this.onGroupItemClickListener = onGroupItemClickListener;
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
	public Object getChild(int groupPosition, int childPosition) {
		// Unchecked cast: each group map must hold its children as a List of maps under "child".
		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) listMap.get(groupPosition).get("child");
		return list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, so ids cannot tell rows apart and hasStableIds returns false.
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group map without a "child" entry makes this size call throw NullPointerException.
		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) listMap.get(groupPosition).get("child");
		return list.size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = (HashMap<String, Object>) getChild(groupPosition, childPosition);

		ViewHolder viewHolder;

		// Packed position identifies this child across the whole list; the focus logic compares it
		// with index.
		final long hereposition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = (LayoutInflater.from(context)).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			// initWidget runs only when a view is inflated, so paramsArray changes after that do
			// not reach views already created.
			WidgetParseUtil.initWidget(viewHolder, convertView, idsWithViewtypesAndColumnname, paramsArray);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// The watchers removed here were attached in an earlier call and capture the map of
			// the row this view showed then; they are removed before the view is refilled so that
			// row's map is not written with this row's text.
			WidgetParseUtil.removeTextWatchers(viewHolder);
		}
		WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map, options);
		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			final int orderId = i;
			// Only an exact "EditText" type gets a watcher; each watcher captures this call's map
			// and orderId.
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

							// For example, a config with types "EditText" and mapKey "remark"
							// keeps map.get("remark") equal to the field's current text, so the
							// edit survives when the view is recycled and rebound from the map.
							map.put(idsWithViewtypesAndColumnname.get(orderId).get("mapKey").toString(), e.toString());
						}
					};
					WidgetParseUtil.addTextWatcher((EditText) viewHolder.getViewHolderViews().get(i), watcher);
					((EditText) viewHolder.getViewHolderViews().get(i)).setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							// Only the finger-up event records the row, so a touch that merely
							// passes over the field does not move index.
							if (event.getAction() == MotionEvent.ACTION_UP) {

								/** 这句话说明 当前获得焦点的edittext是哪个,在adapter刷新后让它获得焦点 */
								index = hereposition;
							}
							// Returning false leaves the touch unconsumed, so the EditText still
							// handles it and receives focus as usual.
							return false;
						}
					});
				}
			}
		}

		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			// This is a substring match, so a type such as "ImageViewOnClickListener" also
			// qualifies.
			if (idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("OnClickListener")) {
				final String temp = idsWithViewtypesAndColumnname.get(i).get("mapKey").toString();

				if (viewHolder.getViewHolderViews().get(i) != null) {
					viewHolder.getViewHolderViews().get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The listener field is read at click time, so a listener set after
							// the rows were bound still receives clicks.
							if (onItemClickListener != null) {
								onItemClickListener.itemClick(view, temp, map);
							}
						}
					});
				}
			}
		}

		// Row listeners are reassigned on every bind because the view may be recycled and each
		// closure must hold the map of the row now shown.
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
				// Returning true consumes the long press, so no ordinary click is delivered when
				// the finger lifts.
				return true;
			}
		});

		// Every EditText first drops focus, then only the one in the row matching index requests
		// it, so after a refresh focus returns to the field the user last tapped rather than
		// staying on a recycled view.
		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			if (idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText") && viewHolder.getViewHolderViews().get(i) != null) {
				((EditText) viewHolder.getViewHolderViews().get(i)).clearFocus();
				if (index != -1 && index == hereposition) {
					((EditText) viewHolder.getViewHolderViews().get(i)).requestFocus();
				}
			}
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listMap.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null listMap counts as no groups, so the list asks for no rows before setListMap is
		// called.
		return listMap == null ? 0 : listMap.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group also reports id 0.
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = (HashMap<String, Object>) getGroup(groupPosition);
		// This local shadows the child config field, so the steps below read the group config
		// while mirroring getChildView.
		final List<HashMap<String, Object>> idsWithViewtypesAndColumnname = groupIdsWithViewtypesAndColumnname;
		ViewHolder viewHolder;

		// Packed group positions never equal packed child positions, so a group EditText and a
		// child EditText cannot both match index.
		final long hereposition = ExpandableListView.getPackedPositionForGroup(groupPosition);
		if (convertView == null) {
			convertView = (LayoutInflater.from(context)).inflate(groupId, null);
			viewHolder = new ViewHolder();
			// Group views are sized with headParamsArray, the layout array of the parent item.
			WidgetParseUtil.initWidget(viewHolder, convertView, idsWithViewtypesAndColumnname, headParamsArray);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			WidgetParseUtil.removeTextWatchers(viewHolder);
		}
		WidgetParseUtil.setWidgetContent(viewHolder, idsWithViewtypesAndColumnname, map, options);

		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			final int orderId = i;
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
							map.put(idsWithViewtypesAndColumnname.get(orderId).get("mapKey").toString(), e.toString());
						}
					};
					WidgetParseUtil.addTextWatcher((EditText) viewHolder.getViewHolderViews().get(i), watcher);
					((EditText) viewHolder.getViewHolderViews().get(i)).setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {

								/** 这句话说明 当前获得焦点的edittext是哪个,在adapter刷新后让它获得焦点 */
								index = hereposition;
							}
							return false;
						}
					});
				}
			}
		}

		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			// As for children, any type containing "OnClickListener" gets a handler; here it
			// reports through onGroupItemClickListener.
			if (idsWithViewtypesAndColumnname.get(i).get("types").toString().contains("OnClickListener")) {
				final String temp = idsWithViewtypesAndColumnname.get(i).get("mapKey").toString();

				if (viewHolder.getViewHolderViews().get(i) != null) {
					viewHolder.getViewHolderViews().get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (onGroupItemClickListener != null) {
								onGroupItemClickListener.groupItemClick(view, temp, map);
							}
						}
					});
				}
			}
		}

		for (int i = 0; i < viewHolder.getViewHolderViews().size(); i++) {
			if (idsWithViewtypesAndColumnname.get(i).get("types").toString().equals("EditText") && viewHolder.getViewHolderViews().get(i) != null) {
				((EditText) viewHolder.getViewHolderViews().get(i)).clearFocus();
				if (index != -1 && index == hereposition) {
					((EditText) viewHolder.getViewHolderViews().get(i)).requestFocus();
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself selectable, so the list delivers clicks and selection to
		// child rows.
		return true;
	}

	public RelativeLayout.LayoutParams[] getParamsArray() {
		return paramsArray;
	}

	public void setParamsArray(RelativeLayout.LayoutParams[] params) {
		// Read only when a child view is inflated.
		this.paramsArray = params;
	}

	public boolean isBigImage() {
		return isBigImage;
	}

	public void setBigImage(boolean isBigImage) {
		this.isBigImage = isBigImage;
	}

	public RelativeLayout.LayoutParams[] getHeadParamsArray() {
		return headParamsArray;
	}

	public void setHeadParamsArray(RelativeLayout.LayoutParams[] headParamsArray) {
		this.headParamsArray = headParamsArray;
	}

}
