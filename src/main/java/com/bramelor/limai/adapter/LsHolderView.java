/*
 * Holds two image views and three text views of one row.
 */
package com.bramelor.limai.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LsHolderView {
	public ImageView ava;
	public TextView name;
	public TextView age;
	public ImageView sex;
	public TextView hot;
	
}
