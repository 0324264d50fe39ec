/*
 * Supplies pages to LoopViewPager, which calls instantiateItem and destroyItem between startUpdate
 * and finishUpdate and matches laid-out children to pages through isViewFromObject. The pager
 * links itself through setViewPager, so notifyDataSetChanged reaches it only while this adapter is
 * attached.
 */
package com.daltetix.loopviewdemo.loop;

import android.os.Parcelable;
import android.view.View;

/**
 * 轮播页适配器：为LoopViewPager提供各页
 */
public abstract class LoopPagerAdapter {

	/** 页位置没有变化 */
	public static final int POSITION_UNCHANGED = -1;
	/** 页已不存在，需要重建 */
	public static final int POSITION_NONE = -2;

	/** 所在的pager，数据变化时通知它 */
	private LoopViewPager viewPager;

	public abstract int getCount();

	/**
	 * 创建position处的页并加入container，返回代表该页的对象
	 */
	public abstract Object instantiateItem(View container, int position);

	/**
	 * 把position处的页从container中移除
	 */
	public abstract void destroyItem(View container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * 开始更新页
	 */
	public void startUpdate(View container) {
	}

	/**
	 * 页更新完成
	 */
	public void finishUpdate(View container) {
	}

	/**
	 * 数据变化后页的新位置，POSITION_NONE表示重建该页
	 */
	public int getItemPosition(Object object) {
		// With this default, dataSetChanged keeps every live page; return POSITION_NONE to have a
		// page destroyed and recreated.
		return POSITION_UNCHANGED;
	}

	public Parcelable saveState() {
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * 数据变化，通知pager重建页
	 */
	public void notifyDataSetChanged() {
		if (viewPager != null) {
			viewPager.dataSetChanged();
		}
	}

	void setViewPager(LoopViewPager pager) {
		viewPager = pager;
	}
}
