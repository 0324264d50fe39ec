/*
 * Shows message rows, each with its "contents" text above its "reply" text. A LiuYanHolder kept in
 * the row tag lets recycled rows skip the view lookups.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramelor.limai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiuYanAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Stores the caller's reference, not a copy. It must be non-null, because getCount calls size
	 * on it.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	private LayoutInflater layoutInflater;

	public LiuYanAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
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
		LiuYanHolder viewHolder = null;
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.item_liuyan, parent,
					false);
			viewHolder = new LiuYanHolder();
			TextView t_title = (TextView) convertView
					.findViewById(R.id.item_leavewords_requesrt);
			TextView t_content = (TextView) convertView
					.findViewById(R.id.item_leavewords_answer);

			viewHolder.title = t_title;
			viewHolder.content = t_content;
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (LiuYanHolder) convertView.getTag();
		}
		// Both values are made text with + "", so a missing "reply" shows as "null".
		viewHolder.title.setText(list.get(position).get("contents") + "");
		viewHolder.content.setText(list.get(position).get("reply") + "");
		return convertView;
	}

	/**
	 * Caches the question and answer text views of one inflated row.
	 */
	class LiuYanHolder {

		public TextView title;

		public TextView content;

	}

}
