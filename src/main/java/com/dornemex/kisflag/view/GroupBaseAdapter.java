/*
 * Flattens sections into the single position range a ListView uses. Subclasses give the section
 * and row counts and the views, and the adapter maps each position back to a section and a row.
 * getCount, getItem and getView all walk the sections from the first, so each call costs time in
 * proportion to the number of sections.
 */
package com.dornemex.kisflag.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器。每组占一个组头位置，后面跟着本组的行：
 * 组大小为 [2,3] 时，位置 0 是组头，1-2 是行，3 是组头，4-6 是行。
 */
public abstract class GroupBaseAdapter extends BaseAdapter {

	public abstract int getSectionCount();

	public abstract int getRowCount(int section);

	public abstract View getSectionView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getRowView(int row, int section, int position, View convertView, ViewGroup parent);

	/**
	 * Default for subclasses that have no data objects. getItem returns it only for rows, never
	 * for section headers.
	 */
	public Object getRowItem(int row, int section) {
		return null;
	}

	/**
	 * 位置对应的组和行；组头的行为 -1
	 */
	public IndexPath getIndexPath(int position) {
		// Each section spans rows + 1 positions from start, with its header at start itself. For
		// sizes [2,3] and position 5: section 0 covers 0 to 2, start becomes 3, then 5 ≤ 3 + 3
		// gives row 5 − 3 − 1 = 1.
		int start = 0;
		int sections = getSectionCount();
		for (int section = 0; section < sections; section++) {
			int rows = getRowCount(section);
			if (position <= start + rows) {
				return new IndexPath(section, position - start - 1);
			}
			start += rows + 1;
		}
		// Reached for a position at or past getCount, such as position 7 for sizes [2,3].
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		int sections = getSectionCount();
		for (int section = 0; section < sections; section++) {
			count += 1 + getRowCount(section);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		IndexPath ip = getIndexPath(position);
		return ip == null || ip.getRow() < 0 ? null : getRowItem(ip.getRow(), ip.getSection());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexPath ip = getIndexPath(position);
		if (ip.getRow() < 0) {
			return getSectionView(ip.getSection(), position, convertView, parent);
		}
		return getRowView(ip.getRow(), ip.getSection(), position, convertView, parent);
	}

	/**
	 * 列表中的一个位置：组号和组内行号（组头为 -1）
	 */
	public static class IndexPath {
		private final int section;
		private final int row;

		public IndexPath(int section, int row) {
			this.section = section;
			this.row = row;
		}

		public int getSection() {
			return section;
		}

		public int getRow() {
			return row;
		}
	}
}
