/*
 * Binds activity maps to rows that show a title, an image and a start~end time range. Each row's
 * views are found once and kept in an ActiveHolderView stored in the row's tag, so recycled rows
 * skip the lookups.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramelor.limai.R;
import com.bramelor.limai.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActiveListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;

	public ActiveListAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Keeps the given list itself, not a copy, so the caller's later changes appear after
	 * notifyDataSetChanged.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ActiveHolderView activeHolderView = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_applyactive_lv,
					parent, false);
			ImageView applyactive_iv = (ImageView) convertView
					.findViewById(R.id.applyactive_iv);
			TextView actName = (TextView) convertView
					.findViewById(R.id.actName);
			TextView shop_active_convert_time = (TextView) convertView
					.findViewById(R.id.shop_active_convert_time);
			activeHolderView = new ActiveHolderView();

			activeHolderView.actName = actName;
			activeHolderView.applyactive_iv = applyactive_iv;
			activeHolderView.shop_active_convert_time = shop_active_convert_time;
			convertView.setTag(activeHolderView);
		} else {
			activeHolderView = (ActiveHolderView) convertView.getTag();
		}
		activeHolderView.actName.setText(list.get(position).get("titles") + "");
		// A missing "img_url" becomes the string "null" here. That passes both checks below and is
		// appended to the thumbnail URL.
		String imgpath = list.get(position).get("img_url") + "";
		if (imgpath.equals("") || imgpath.equals("0")) {
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.limai_actives2, 
					activeHolderView.applyactive_iv,
					Utils.getOpt());
		} else {
			ImageLoader.getInstance().displayImage(
					"http://api.eduapp.example/Uploads_thumb" + imgpath,
					activeHolderView.applyactive_iv,
					Utils.getOpt());
		}
		// Both times go through Utils.simpleFormatDataTime and are joined with "~": formatted
		// values "A" and "B" give "A~B".
		String starttime = Utils
				.simpleFormatDataTime(list.get(position).get("start_time")
						+ "");
		String endtime = Utils.simpleFormatDataTime(list.get(position).get(
				"end_time") + "");
		activeHolderView.shop_active_convert_time.setText(starttime + "~"
				+ endtime);
		return convertView;
	}
}
