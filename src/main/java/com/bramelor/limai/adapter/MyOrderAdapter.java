/*
 * Shows orders in a list with a single row layout: picture, title, amount, payment time and
 * payment status. Rows are recycled through a ViewHolder kept in the view's tag. An unpaid order
 * shows a pay button, and tapping it passes the row position to the public igoPay callback.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramelor.limai.R;
import com.bramelor.limai.entry.OrderInfo;
import com.bramelor.limai.util.Utils;

public class MyOrderAdapter extends MyBaseAdapter<OrderInfo> {

	public MyOrderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are looked up only once, when a row is inflated; recycled rows reuse the holder in
		// their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_myorder_prsmlv, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		OrderInfo orderInfo = getItem(position);

		ImageLoader.getInstance().displayImage(orderInfo.getPicpath(), holder.item_myorder_pic, Utils.getOpt());
		holder.item_myorder_title.setText(orderInfo.getTitle());
		holder.item_myorder_pay.setText(orderInfo.getPay());
		// The payment time is formatted with an explicit full date-time pattern.
		holder.myorder_paytime.setText(Utils.simpleFormatDataTime(orderInfo.getTime(), "yyyy-MM-dd HH:mm:ss"));
		
		// Status "0" shows "未支付" plus the button, and "1" shows "已支付". Any other code is shown as
		// raw text, with the button hidden.
		String pay_labelTx = orderInfo.getPay_status();
		
		if(pay_labelTx.equals("0")){
			pay_labelTx = "未支付";
			holder.btn_goPay.setVisibility(View.VISIBLE);
			// A new listener is set on every bind, so a recycled row reports the position it is
			// showing now, not the one it first showed.
			holder.btn_goPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// igoPay must be set by the owner before a tap, because it is used here
					// without a null check.
					igoPay.click(position);
				}
			});
		} else if (pay_labelTx.equals("1")) {
			pay_labelTx = "已支付";
			holder.btn_goPay.setVisibility(View.GONE);
		} else {
			holder.btn_goPay.setVisibility(View.GONE);
		}
		
		holder.myorder_paylabel.setText(pay_labelTx);

		return convertView;
	}

	class ViewHolder {
		ImageView item_myorder_pic;
		TextView item_myorder_title;
		TextView item_myorder_pay;
		/**
		 * 支付状态 未支付|已支付
		 */
		TextView myorder_paylabel;

		TextView myorder_paytime;
		
		TextView btn_goPay;

		public ViewHolder(View view) {
			item_myorder_pic = (ImageView) view.findViewById(R.id.item_myorder_pic);
			item_myorder_title = (TextView) view.findViewById(R.id.item_myorder_title);

			item_myorder_pay = (TextView) view.findViewById(R.id.item_myorder_pay);

			myorder_paytime = (TextView) view.findViewById(R.id.myorder_paytime);
			myorder_paylabel = (TextView) view.findViewById(R.id.myorder_paylabel);
			
			btn_goPay = (TextView) view.findViewById(R.id.btnGoPay);
		}

	}
	
	/**
	 * Callback the hosting screen implements to start payment for the order at the given position.
	 */
	public interface IGoPay{
		void click(int position);
	}
	
	public IGoPay igoPay;

}
