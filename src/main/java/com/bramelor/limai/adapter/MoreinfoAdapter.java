/*
 * Renders MoreInfo items in one of three row layouts, picked by how many pictures the item has:
 * none, one or two, or three and more. Each layout has its own holder class, stored as the row's
 * tag. A recycled row is reused only when its tag is the holder type needed, so a row inflated for
 * one layout never gets bound as another. Item storage and lookup come from MyBaseAdapter.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramelor.limai.R;
import com.bramelor.limai.entry.MoreInfo;
import com.bramelor.limai.util.Utils;

public class MoreinfoAdapter extends MyBaseAdapter<MoreInfo> {

	public MoreinfoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreInfo moreInfo = getItem(position);
		// Example: an item with 2 pictures takes the one-picture layout, and only the first is
		// shown. An item with 5 pictures takes the three-picture layout, and pictures after the
		// third are not displayed.
		if (getItem(position).getPiclist().size() == 0) {
			// a recycled row may belong to another layout
			if (convertView == null || !(convertView.getTag() instanceof ViewHoldOne)) {
				convertView = inflater.inflate(
						R.layout.item_moreinfo_prlv_nopic, parent, false);
				ViewHoldOne mHolder = new ViewHoldOne(convertView);
				convertView.setTag(mHolder);
			}
			ViewHoldOne mHolder = (ViewHoldOne) convertView.getTag();
			mHolder.item_moreinfo_title.setText(moreInfo.getTitle());
			mHolder.item_moreinfo_time.setText(moreInfo.getTime());
			
		} else if (getItem(position).getPiclist().size() < 3) {
			// The tag type check plays the same role as above: a row built for another layout is
			// discarded and a new one is inflated.
			if (convertView == null || !(convertView.getTag() instanceof ViewHoldTwo)) {
				convertView = inflater.inflate(
						R.layout.item_moreinfo_prlv_onepic, parent, false);
				ViewHoldTwo mHolder = new ViewHoldTwo(convertView);
				convertView.setTag(mHolder);
			}
			ViewHoldTwo mHolder = (ViewHoldTwo) convertView.getTag();
			mHolder.item_moreinfo_title.setText(moreInfo.getTitle());
			mHolder.item_moreinfo_time.setText(moreInfo.getTime());
			// Each picture entry is passed to the image loader as is, with the shared display
			// options from Utils.getOpt().
			ImageLoader.getInstance().displayImage(moreInfo.getPiclist().get(0), mHolder.item_moreinfo_pic1, Utils.getOpt());
			
		} else if (getItem(position).getPiclist().size() >= 3) {
			if (convertView == null || !(convertView.getTag() instanceof ViewHoldThree)) {
				convertView = inflater
						.inflate(R.layout.item_moreinfo_prlv_threepic, parent, false);
				ViewHoldThree mHolder = new ViewHoldThree(convertView);
				convertView.setTag(mHolder);
			}
			ViewHoldThree mHolder = (ViewHoldThree) convertView.getTag();
			mHolder.item_moreinfo_title.setText(moreInfo.getTitle());
			mHolder.item_moreinfo_time.setText(moreInfo.getTime());
			ImageLoader.getInstance().displayImage(moreInfo.getPiclist().get(0), mHolder.item_moreinfo_pic1, Utils.getOpt());
			ImageLoader.getInstance().displayImage(moreInfo.getPiclist().get(1), mHolder.item_moreinfo_pic2, Utils.getOpt());
			ImageLoader.getInstance().displayImage(moreInfo.getPiclist().get(2), mHolder.item_moreinfo_pic3, Utils.getOpt());
		}
		return convertView;
	}

	/**
	 * Holder for the picture-less layout, with title and time only.
	 */
	class ViewHoldOne {
		TextView item_moreinfo_title;
		TextView item_moreinfo_time;

		public ViewHoldOne(View mView) {
			item_moreinfo_title = (TextView) mView
					.findViewById(R.id.item_moreinfo_title);
			item_moreinfo_time = (TextView) mView
					.findViewById(R.id.item_moreinfo_time);
		}
	}
	
	/**
	 * Holder for the one-picture layout, also used for items with two pictures.
	 */
	class ViewHoldTwo {
		TextView item_moreinfo_title;
		TextView item_moreinfo_time;
		ImageView item_moreinfo_pic1;

		public ViewHoldTwo(View mView) {
			item_moreinfo_title = (TextView) mView
					.findViewById(R.id.item_moreinfo_title);
			item_moreinfo_time = (TextView) mView
					.findViewById(R.id.item_moreinfo_time);
			item_moreinfo_pic1 = (ImageView) mView
					.findViewById(R.id.item_moreinfo_pic1);
		}
	}

	/**
	 * Holder for the three-picture layout, which binds the item's first three pictures.
	 */
	class ViewHoldThree {
		TextView item_moreinfo_title;
		TextView item_moreinfo_time;
		ImageView item_moreinfo_pic1;
		ImageView item_moreinfo_pic2;
		ImageView item_moreinfo_pic3;

		public ViewHoldThree(View mView) {
			item_moreinfo_title = (TextView) mView
					.findViewById(R.id.item_moreinfo_title);
			item_moreinfo_time = (TextView) mView
					.findViewById(R.id.item_moreinfo_time);
			item_moreinfo_pic1 = (ImageView) mView
					.findViewById(R.id.item_moreinfo_pic1);
			item_moreinfo_pic2 = (ImageView) mView
					.findViewById(R.id.item_moreinfo_pic2);
			item_moreinfo_pic3 = (ImageView) mView
					.findViewById(R.id.item_moreinfo_pic3);
		}
	}
}
