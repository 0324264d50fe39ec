/*
 * Lists search results stored as string-keyed maps, with each row showing a name, a click count, a
 * sex icon and an avatar. setList swaps in the caller's list. Rows are recycled, with their views
 * cached in an LsHolderView kept in the tag.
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

public class SearchLsApdater extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private Context context;

	public SearchLsApdater(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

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
		return (position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LsHolderView holderView = null;

		// Views are looked up only when a row is first inflated; recycled rows take them from the
		// tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_ls_item, parent,
					false);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView sex = (ImageView) convertView.findViewById(R.id.sex);
			TextView age = (TextView) convertView.findViewById(R.id.age);
			TextView hot = (TextView) convertView.findViewById(R.id.hot);
			ImageView ava = (ImageView) convertView.findViewById(R.id.ava);
			holderView = new LsHolderView();
			holderView.age = age;
			holderView.hot = hot;
			holderView.name = name;
			holderView.ava = ava;
			holderView.sex = sex;
			convertView.setTag(holderView);

		}
		
		holderView = (LsHolderView) convertView.getTag();
		
		// The "" prefix turns a missing value into the text "null" instead of throwing.
		holderView.hot.setText(""+ list.get(position).get("click_num"));
		holderView.name.setText(""+ list.get(position).get("name"));
		
		// Only the String "1" chooses the first icon; any other value, including an Integer 1,
		// chooses sex_2. A missing "sex" entry throws.
		if (list.get(position).get("sex").equals("1")) {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sex,holderView.sex, Utils.getOpt());
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sex_2,holderView.sex, Utils.getOpt());
		} 
		
		
		// The avatar URL is head_image appended to the thumbnail base URL, with no check for an
		// empty value.
		ImageLoader.getInstance().displayImage("http://api.school.example/Uploads_thumb" + list.get(position).get("head_image"),holderView.ava, Utils.getOpt());
		
		return (convertView);
	}

	

}
