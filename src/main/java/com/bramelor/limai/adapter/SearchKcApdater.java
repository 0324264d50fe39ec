/*
 * Lists course search results, each stored as a map from string keys to values. setList swaps in
 * the caller's list. getView builds every row from scratch: the picture comes from img_url, or the
 * launcher icon when that is empty, and the title, price and click count are shown. It then turns
 * create_time into a zero-padded hours, minutes and seconds string using Utils.formatDuring.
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

public class SearchKcApdater extends BaseAdapter {

	private LayoutInflater layoutInflater;

	/**
	 * Starts as an empty list, so getCount returns 0 until setList is called.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();


	private Context context;

	public SearchKcApdater(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself and does not notify the list view; the caller must trigger a
	 * refresh.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list.size());
	}

	@Override
	public Object getItem(int position) {
		return (list.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable across list changes.
		return (position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		KcViewHolder holderView = null;

		// a fresh row is inflated every time, recycled views are not reused
		if (true) {
			// Passing parent with false gives the row its parent's layout params without attaching
			// it.
			convertView = layoutInflater.inflate(R.layout.kc_list_item, parent,
					false);
			holderView = new KcViewHolder();
			holderView.item_course_pic = (ImageView) convertView.findViewById(R.id.item_course_pic);
			holderView.item_course_title = (TextView) convertView.findViewById(R.id.item_course_title);
			holderView.price = (TextView) convertView.findViewById(R.id.price);
			holderView.couse_num = (TextView) convertView.findViewById(R.id.couse_num);
			holderView.couse_time = (TextView) convertView.findViewById(R.id.couse_time);
			
			convertView.setTag(holderView);

		}
		
		holderView = (KcViewHolder) convertView.getTag();
		
		
		if (list.get(position).get("img_url").toString().equals("")) {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_launcher,holderView.item_course_pic, Utils.getOpt());
		} else {
			ImageLoader.getInstance().displayImage("http://api.school.example/Uploads_thumb" + list.get(position).get("img_url"),holderView.item_course_pic, Utils.getOpt());
		} 
		

		// Concatenating with "" shows a missing value as the text "null" instead of throwing.
		holderView.item_course_title.setText(""+ list.get(position).get("titles"));
		holderView.price.setText(""+ list.get(position).get("price"));
		holderView.couse_num.setText(list.get(position).get("click_num")+"次");



		// create_time must hold a numeric string, or parseLong throws NumberFormatException.
		Long videoTime = Long.parseLong(list.get(position).get("create_time").toString());
		Map<String,String> mapTime  =  Utils.formatDuring(videoTime);
		
		// Each part gets a leading zero when it has one digit. For example, hours "1", minutes "5"
		// and seconds "30" give "01", then ": 05", then ": 30", which is "01: 05: 30".
		String timeStr = "";
		
		if (mapTime.get("hours").toString().length() < 2) {
			timeStr = "0"+mapTime.get("hours").toString();
		}else {
			timeStr += mapTime.get("hours").toString();
		}
		
		
		if (mapTime.get("minutes").toString().length() < 2) {
			timeStr += ": 0"+mapTime.get("minutes").toString();
		}else {
			timeStr += ": "+mapTime.get("minutes").toString();
		}
		
		
		if (mapTime.get("seconds").toString().length() < 2) {
			timeStr += ": 0"+mapTime.get("seconds").toString();
		}else {
			timeStr += ": "+mapTime.get("seconds").toString();
		}
		
		
		
		holderView.couse_time.setText(timeStr);
		
		
		return (convertView);
	}

	

}
