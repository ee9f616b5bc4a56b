/*
 * Checks that the settings screen stores each of three two-way choices in the preferences file as
 * soon as a row is tapped, and marks the chosen row when the screen is opened again. mark reads
 * which drawable resource an ImageView was set from (row_select or row_unselect), and pref reads a
 * stored string or null. Three activities are built in turn, so each later one shows only what the
 * earlier taps wrote. KdAppCls.GetSecUnitCalcType is checked as well, since it follows the
 * SecUnitCalcType preference.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;

@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest {

	private static int mark(Activity a, int imgId) {
		// getCreatedFromResId gives the resource id that the drawable was loaded from, so the test
		// compares marks by resource.
		return shadowOf(((ImageView) a.findViewById(imgId)).getDrawable()).getCreatedFromResId();
	}

	private static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	@Test
	public void eachChoiceIsSavedAtOnceAndShownOnReopening() {
		SystemSetActivity a = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		// Nothing saved yet: the first row of each pair is marked, and the cart keeps the rate.
		assertEquals(R.drawable.row_select, mark(a, R.id.layoutMobileBillImg));
		assertEquals(R.drawable.row_select, mark(a, R.id.layoutSaleUnitImg));
		assertEquals(R.drawable.row_select, mark(a, R.id.layoutKeepRateImg));
		assertEquals(0, KdAppCls.GetSecUnitCalcType(a));

		a.findViewById(R.id.layoutAllBill).performClick();
		a.findViewById(R.id.layoutStockUnit).performClick();
		a.findViewById(R.id.layoutKeepSecNum).performClick();
		// Each tap writes "1" under its key at once; there is no save button.
		assertEquals("1", pref("historyListShowType"));
		assertEquals("1", pref("stockListShowUnit"));
		assertEquals("1", pref("SecUnitCalcType"));
		assertEquals(1, KdAppCls.GetSecUnitCalcType(a));
		// Choosing KeepSecNum unmarks KeepRate on the same open screen, so the two rows work as a
		// pair.
		assertEquals(R.drawable.row_unselect, mark(a, R.id.layoutKeepRateImg));

		SystemSetActivity b = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		assertEquals(R.drawable.row_select, mark(b, R.id.layoutAllBillImg));
		assertEquals(R.drawable.row_unselect, mark(b, R.id.layoutMobileBillImg));
		assertEquals(R.drawable.row_select, mark(b, R.id.layoutStockUnitImg));
		assertEquals(R.drawable.row_select, mark(b, R.id.layoutKeepSecNumImg));

		// Tapping the first rows of the pairs restores them, and GetSecUnitCalcType goes back to
		// 0.
		b.findViewById(R.id.layoutMobileBill).performClick();
		b.findViewById(R.id.layoutSaleUnit).performClick();
		b.findViewById(R.id.layoutKeepRate).performClick();
		SystemSetActivity c = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		assertEquals(R.drawable.row_select, mark(c, R.id.layoutMobileBillImg));
		assertEquals(R.drawable.row_select, mark(c, R.id.layoutSaleUnitImg));
		assertEquals(R.drawable.row_select, mark(c, R.id.layoutKeepRateImg));
		assertEquals(R.drawable.row_unselect, mark(c, R.id.layoutKeepSecNumImg));
		assertEquals(0, KdAppCls.GetSecUnitCalcType(c));
	}
}
