/*
 * Checks how GroupBaseAdapter turns sections into flat list positions. It uses an adapter with
 * three sections of 2, 0 and 3 rows. Both view methods return null, since only counting and
 * position mapping are tested.
 */
package com.dornemex.kisflag.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flat positions MaterialStoreActivity and MaterialTypeActivity rely on: each section's header, then its rows. */
@RunWith(RobolectricTestRunner.class)
public class GroupBaseAdapterTest {

	private final GroupBaseAdapter adapter = new GroupBaseAdapter() {
		private final int[] rows = { 2, 0, 3 };

		@Override
		public int getSectionCount() {
			return rows.length;
		}

		@Override
		public int getRowCount(int section) {
			return rows[section];
		}

		@Override
		public View getSectionView(int section, int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public View getRowView(int row, int section, int position, View convertView, ViewGroup parent) {
			return null;
		}
	};

	@Test
	public void positionsMapToSectionHeadersAndRows() {
		// Each section adds one header plus its rows: (1+2) + (1+0) + (1+3) = 8.
		assertEquals(8, adapter.getCount());
		// A row of -1 marks a header. The empty section 1 still gets its header at position 3, so
		// section 2's header falls at 4 and its rows at 5 to 7.
		String[] expected = { "0,-1", "0,0", "0,1", "1,-1", "2,-1", "2,0", "2,1", "2,2" };
		for (int p = 0; p < expected.length; p++) {
			GroupBaseAdapter.IndexPath ip = adapter.getIndexPath(p);
			assertEquals(expected[p], ip.getSection() + "," + ip.getRow());
		}
	}
}
