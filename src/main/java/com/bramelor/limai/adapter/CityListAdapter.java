/*
 * Feeds a city list view from a list of CityListItem, showing a row's index string as a heading
 * only on the first row of a run of equal indexes. For each letter passed in, it records the
 * position of the first city with that index, so a caller can jump there through getSelector. The
 * map is filled once in the constructor and is not rebuilt when the list changes.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramelor.limai.R;
import com.bramelor.limai.entry.CityListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 城市列表适配器：每个字母的第一个城市上方显示该字母
 */
public class CityListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CityListItem> list;
	/**
	 * 字母 -> 该字母第一个城市的位置
	 */
	private Map<String, Integer> selector = new HashMap<String, Integer>();

	/**
	 * Letters with no matching city get no entry, and the inner break keeps only the first match:
	 * the list [A, A, B] gives A→0 and B→2.
	 */
	public CityListAdapter(Context context, ArrayList<CityListItem> list, String[] letters) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		for (String letter : letters) {
			for (int i = 0; i < list.size(); i++) {
				if (letter.equals(list.get(i).getIndex())) {
					selector.put(letter, i);
					break;
				}
			}
		}
	}

	public Map<String, Integer> getSelector() {
		return selector;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityListItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city, parent, false);
		}
		TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv1);
		CityListItem item = list.get(position);
		String index = item.getIndex();
		if (position == 0 || !index.equals(list.get(position - 1).getIndex())) {
			tv_index.setVisibility(View.VISIBLE);
			tv_index.setText(index);
		} else {
			tv_index.setVisibility(View.GONE);
		}
		tv_name.setText(item.getName());
		return convertView;
	}
}
