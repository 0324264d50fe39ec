/*
 * Builds list rows for a user's collected items, using one of four row layouts picked by the
 * item's type code "0" to "3". getView reuses a recycled row only when its holder was built for
 * the same type. Otherwise it inflates the layout for that type and attaches a ViewHolder that
 * looks up only that layout's views. It then fills in the fields that type uses from the
 * CollectInfo. Items come from the inherited getItem, and layouts are inflated with the inherited
 * inflater.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramelor.limai.R;
import com.bramelor.limai.entry.CollectInfo;
import com.bramelor.limai.util.Utils;

public class MyCollectAdapter extends MyBaseAdapter<CollectInfo> {

	public MyCollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CollectInfo collectInfo = getItem(position);
		String type = collectInfo.getType();

		// A recycled row can be reused only if its holder was built for this item's type, because
		// rows of another type lack this type's views and its holder fields for this type are
		// null. Both the type and the tag are read with no null check, so every item must carry a
		// non-null type.
		if (convertView == null || !type.equals(((ViewHolder) convertView.getTag()).type)) {
			//课程类型
			if (type.equals("0")) {
				convertView = inflater.inflate(R.layout.item_mycollect_course_prsmlv, null);
			} else
			//活动类型
			if (type.equals("1")) {
				convertView = inflater.inflate(R.layout.item_mycollect_actives_prsmlv, null);
			} else
			//服务类型
			if (type.equals("2")) {
				convertView = inflater.inflate(R.layout.item_mycollect_services_prsmlv, null);
			} else
			//积分类型
			if (type.equals("3")) {
				convertView = inflater.inflate(R.layout.item_mycollect_integral_prsmlv, null);
			}
			// The holder stores the type it was built for, which the reuse check above compares
			// against on later calls.
			ViewHolder holder = new ViewHolder(convertView, type);
			convertView.setTag(holder);
		}

		// Read back from the tag for both new and reused rows, so the binding code below has one
		// path.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		//课程类型
		if (type.equals("0")) {

			// Universal Image Loader loads the picture asynchronously, using the shared display
			// options from Utils.getOpt().
			ImageLoader.getInstance().displayImage(collectInfo.getPicpath(), holder.item_mycollect_course_pic, Utils.getOpt());

			holder.item_mycollect_course_title.setText(collectInfo.getTitles());
			holder.item_mycollect_course_teacher.setText(collectInfo.getTname());

			// The row shows the regular price and the VIP price side by side.
			holder.mycollect_course_common.setText(collectInfo.getPrice());
			holder.mycollect_course_vip.setText(collectInfo.getVip_price());
		} else
		//活动类型
		if (type.equals("1")) {
			ImageLoader.getInstance().displayImage(collectInfo.getPicpath(), holder.item_mycollect_actives_pic, Utils.getOpt());

			holder.item_mycollect_actives_title.setText(collectInfo.getTitles());

			holder.mycollect_actives_common.setText(collectInfo.getPrice());
			holder.mycollect_actives_vip.setText(collectInfo.getVip_price());
			// The time span is the start and end times, each formatted by
			// Utils.simpleFormatDataTime, joined with "-".
			holder.item_mycollect_actives_time.setText(Utils.simpleFormatDataTime(collectInfo.getStart_time()) + "-" + Utils.simpleFormatDataTime(collectInfo.getEnd_time()));
		} else
		//服务类型
		if (type.equals("2")) {
			ImageLoader.getInstance().displayImage(collectInfo.getPicpath(), holder.item_mycollect_sercice_pic, Utils.getOpt());

			holder.item_mycollect_sercice_title.setText(collectInfo.getTitles());
			holder.mycollect_sercice_pay.setText(collectInfo.getPrice());
		} else
		//积分类型
		if (type.equals("3")) {
			// Codes "1" to "4" map to bracketed labels. For any other code integral_type stays
			// null and is passed to setText as null.
			String integral_type = null;
			if (collectInfo.getIntegral_type().equals("1")) {
				integral_type = "【商品】";
			} else if (collectInfo.getIntegral_type().equals("2")) {
				integral_type = "【课程】";
			} else if (collectInfo.getIntegral_type().equals("3")) {
				integral_type  = "【服务】";
			} else if (collectInfo.getIntegral_type().equals("4")) {
				integral_type  = "【活动】";
			}
			holder.item_mycollect_integral_type.setText(integral_type);
			ImageLoader.getInstance().displayImage(collectInfo.getPicpath(), holder.item_mycollect_integral_pic, Utils.getOpt());
			holder.item_mycollect_integral_title.setText(collectInfo.getTitles());

			holder.mycollect_integral_common.setText(collectInfo.getPrice());
		}
		return convertView;
	}

	/**
	 * Holds the views of one row. Only the fields for the holder's own type are assigned; all the
	 * rest stay null.
	 */
	class ViewHolder {
		/**
		 * 课程
		 */
		TextView mycollect_course_vip;
		TextView mycollect_course_common;

		ImageView item_mycollect_course_pic;
		TextView item_mycollect_course_title;
		TextView item_mycollect_course_teacher;
		/**
		 * 活动
		 */
		TextView mycollect_actives_vip;
		TextView mycollect_actives_common;
		TextView item_mycollect_actives_time;

		ImageView item_mycollect_actives_pic;
		TextView item_mycollect_actives_title;

		/**
		 * 服务
		 */
		TextView mycollect_sercice_pay;


		ImageView item_mycollect_sercice_pic;
		TextView item_mycollect_sercice_title;
		/**
		 * 积分
		 */
		TextView mycollect_integral_common;

		TextView item_mycollect_integral_type;
		ImageView item_mycollect_integral_pic;
		TextView item_mycollect_integral_title;

		/**
		 * Final, so a holder always matches the layout it was created with; getView uses it to
		 * decide whether a row can be reused.
		 */
		final String type;

		/**
		 * Only the ids in the layout chosen for this type are looked up. For a type outside "0" to
		 * "3", no field is set.
		 */
		public ViewHolder(View view, String type) {
			this.type = type;
			//课程类型
			if (type.equals("0")) {
				item_mycollect_course_pic = (ImageView) view.findViewById(R.id.item_mycollect_course_pic);
				item_mycollect_course_title = (TextView) view.findViewById(R.id.item_mycollect_course_title);
				item_mycollect_course_teacher = (TextView) view.findViewById(R.id.item_mycollect_course_teacher);


				mycollect_course_common = (TextView) view.findViewById(R.id.mycollect_course_common);
				mycollect_course_vip = (TextView) view.findViewById(R.id.mycollect_course_vip);

			} else
			//活动类型
			if (type.equals("1")) {
				item_mycollect_actives_pic = (ImageView) view.findViewById(R.id.item_mycollect_actives_pic);
				item_mycollect_actives_title = (TextView) view.findViewById(R.id.item_mycollect_actives_title);
				item_mycollect_actives_time = (TextView) view.findViewById(R.id.item_mycollect_actives_time);

				mycollect_actives_common = (TextView) view.findViewById(R.id.mycollect_actives_common);
				mycollect_actives_vip = (TextView) view.findViewById(R.id.mycollect_actives_vip);
			} else
			//服务类型
			if (type.equals("2")) {
				item_mycollect_sercice_pic = (ImageView) view.findViewById(R.id.item_mycollect_sercice_pic);
				item_mycollect_sercice_title = (TextView) view.findViewById(R.id.item_mycollect_sercice_title);

				mycollect_sercice_pay = (TextView) view.findViewById(R.id.mycollect_sercice_pay);
			} else
			//积分类型
			if (type.equals("3")) {
				item_mycollect_integral_type = (TextView) view.findViewById(R.id.item_mycollect_integral_type);

				item_mycollect_integral_pic = (ImageView) view.findViewById(R.id.item_mycollect_integral_pic);
				item_mycollect_integral_title = (TextView) view.findViewById(R.id.item_mycollect_integral_title);

				mycollect_integral_common = (TextView) view.findViewById(R.id.mycollect_integral_common);
			}
		}
	}
}
