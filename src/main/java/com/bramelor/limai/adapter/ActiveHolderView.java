/*
 * Keeps the image, title and time views of one activity row.
 */
package com.bramelor.limai.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ActiveHolderView {
	
	
	public ImageView applyactive_iv;
	public TextView actName;
	public TextView shop_active_convert_time;
	
}
