/*
 * Holds a replaceable list of views that can be kept with a list row for reuse; the list starts
 * empty, and setViewHolderViews swaps in a whole new list.
 */
package com.evlador.android.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：view控件缓存类 主要用于保存列表中的相关控件，提高列表的显示
 */
public class ViewHolder {
	//view控件缓存类 
	private List<View> viewHolderViews = new ArrayList<View>();

	public List<View> getViewHolderViews() {
		return viewHolderViews;
	}

	public void setViewHolderViews(List<View> viewHolderViews) {
		this.viewHolderViews = viewHolderViews;
	}

}
