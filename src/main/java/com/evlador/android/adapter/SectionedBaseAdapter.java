/*
 * Turns sections into one flat row list in which each section is a header row followed by its
 * items, and routes every flat-position call to the subclass's section-and-position methods.
 * Headers are marked by a position in section of -1: getItem then gives null, getItemId gives -1,
 * and getView asks for a header view. Each lookup rescans the sections from the start.
 */
package com.evlador.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 功能：分组列表的适配器基类。平铺列表中每组先显示组头一行，再显示该组的各行；
 * 子类按（组，组内位置）提供数据和视图。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	/** 组头行的视图类型 */
	private static final int HEADER_VIEW_TYPE = 0;
	/** 普通行的视图类型 */
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * 总行数：每组一行组头加上该组行数
	 */
	@Override
	public final int getCount() {
		// Section sizes 2 and 3 give 2+1 + 3+1 = 7 rows: header, 2 items, header, 3 items.
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * 组头行返回null，其他行返回该组对应数据
	 */
	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int positionInSection = getPositionInSectionForPosition(position);
		return positionInSection < 0 ? null : getItem(section, positionInSection);
	}

	/**
	 * 组头行返回-1，其他行返回该组对应ID
	 */
	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int positionInSection = getPositionInSectionForPosition(position);
		return positionInSection < 0 ? -1 : getItemId(section, positionInSection);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int positionInSection = getPositionInSectionForPosition(position);
		if (positionInSection < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, positionInSection, convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		// Header and item views are recycled apart, so getSectionHeaderView only receives header
		// convertViews and getItemView only item ones.
		return 2;
	}

	/**
	 * 获取平铺位置所在的组，超出范围时返回最后一组
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (position >= start && position < end) {
				return i;
			}
			start = end;
		}
		// Past the end the last section is returned; with no sections this is -1.
		return sections - 1;
	}

	/**
	 * 获取平铺位置在组内的位置，组头行返回-1
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (position >= start && position < end) {
				// With sizes 2 and 3, position 3 is the second header (3-3-1 = -1) and position 4
				// is item 0 of section 1 (4-3-1 = 0).
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * 是否是组头行
	 */
	public boolean isSectionHeader(int position) {
		// Positions past the end also count as headers, since they yield -1.
		return getPositionInSectionForPosition(position) < 0;
	}
}
