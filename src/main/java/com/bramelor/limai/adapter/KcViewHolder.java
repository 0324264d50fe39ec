/*
 * Holds the image view and four text views of one course row.
 */
package com.bramelor.limai.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class KcViewHolder {
	public ImageView item_course_pic;
	public TextView item_course_title;
	public TextView couse_time;
	public TextView couse_num;
	public TextView price;
}
