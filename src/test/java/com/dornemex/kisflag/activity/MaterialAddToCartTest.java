/*
 * Tests MaterialAddToCart as opened from a material's stock tab, reaching it through the
 * MaterialScreens helpers. addFromStockTab opens the material's detail, taps an add button on the
 * stock page, and returns the add page that the materials tab group holds. Each test then drives
 * the on-screen keyboard and the list pickers. It reads either the page's fields or the rows put
 * into KdAppCls.tmpRecordListStock.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 17: one material into the out-stock bill's cart, with unit, batch and stock. */
@RunWith(RobolectricTestRunner.class)
public class MaterialAddToCartTest extends MaterialScreens {

	/**
	 * Trimmed, so padding in a field's text does not affect comparisons.
	 */
	private static String text(MaterialAddToCart add, int id) {
		return ((TextView) add.findViewById(id)).getText().toString().trim();
	}

	/** Opens a material of the list and taps an add button of its stock tab: the add screen. */
	private MaterialAddToCart addFromStockTab(String name, int button) {
		MaterialTabActivity detail = openMaterial(name);
		// The stock page is the detail group's local activity with id 0.
		MaterialStoreActivity store = (MaterialStoreActivity) detail.getLocalActivityManager().getActivity("0");
		store.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (MaterialAddToCart) page("MaterialAddToSOActivity");
	}

	@Test
	public void addsOneOutStockRowWithUnitBatchAndStock() {
		// The out-stock list is static; clearing it makes the single added row the one at index 0.
		KdAppCls.tmpRecordListStock.clear();
		MaterialAddToCart add = addFromStockTab("牛肉干", R.id.btnAddstock);
		assertEquals("出库单", text(add, R.id.title));

		// a quantity with decimals, for a material counted in whole units
		add.findViewById(R.id.qty).performClick();
		View keys = add.keyboard.getContentView();
		// The dot is rejected at once because this material's unit takes no decimals; C clears the
		// entry, 2 is typed, and OK applies it.
		keys.findViewById(R.id.kb_dot).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("非法数据:数值不能大于0位小数", ShadowToast.getTextOfLatestToast());
		keys.findViewById(R.id.kb_c).performClick();
		keys.findViewById(R.id.kb_2).performClick();
		keys.findViewById(R.id.kb_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(add, R.id.qty));

		add.findViewById(R.id.btnUnit).performClick();
		choose("单位选择", 1);
		assertEquals("件", text(add, R.id.btnUnit));

		add.findViewById(R.id.btnStock).performClick();
		choose("仓库列表", 0);
		assertEquals("总仓", text(add, R.id.btnStock));

		add.findViewById(R.id.btnBatchNo).performClick();
		// The batch picker is started for result through the main activity; started builds it from
		// that recorded intent.
		StandIn.waitFor(() -> mainShadow().peekNextStartedActivity() != null);
		SelectBatchNoActivity batches = started(SelectBatchNoActivity.class);
		ListView batchList = (ListView) batches.findViewById(R.id.listViewBatchNo);
		batchList.performItemClick(rowView(batchList, 0), 0, 0);
		// Pausing and resuming the main screen lets the add page pick up the chosen batch, which
		// the next assertion reads.
		main.pause().resume();
		assertEquals("B20261101", text(add, R.id.btnBatchNo));

		((Button) add.findViewById(R.id.btnAddBill)).performClick();
		// One tap adds exactly one row, carrying unit id 4, stock id 1 and BillType 2 from the
		// unit, warehouse and out-stock bill chosen.
		assertEquals(1, KdAppCls.tmpRecordListStock.size());
		TheRecordOfSO row = KdAppCls.tmpRecordListStock.get(0);
		assertEquals("牛肉干", row.getMaterialName());
		assertEquals(2, row.getQty(), 0);
		assertEquals(4, row.getUnitID());
		assertEquals("件", row.getUnit());
		assertEquals("B20261101", row.getBatchNO());
		assertEquals(1, row.getStockID());
		assertEquals("总仓", row.getStockName());
		assertEquals(2, KdAppCls.BillType);
	}

	/** A material with a second unit: with the rate set to 0, another unit gives no second units. */
	@Test
	public void anotherUnitWithTheRateAtZeroGivesNoSecondUnits() {
		((EditText) list.findViewById(R.id.params)).setText("花生油");
		// The search narrows the list to one material, so the wait can count on a single
		// MaterialInformation row.
		list.findViewById(R.id.buttonSearch).performClick();
		StandIn.waitFor(() -> items(list.findViewById(R.id.listViewStore), MaterialInformation.class).size() == 1);
		MaterialAddToCart add = addFromStockTab("花生油5L", R.id.btnAddbill);
		// The material's second-unit rate is shown before any edit.
		assertEquals("4.6", text(add, R.id.btnUnitRate));

		add.findViewById(R.id.btnUnitRate).performClick();
		View keys = add.keyboard.getContentView();
		// The rate is set to 0 with the keyboard; after the unit changes, the shown second-unit
		// count must be 0.
		keys.findViewById(R.id.kb_0).performClick();
		keys.findViewById(R.id.kb_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", text(add, R.id.btnUnitRate));

		add.findViewById(R.id.btnUnit).performClick();
		choose("单位选择", 1);
		assertEquals("盒", text(add, R.id.btnUnit));
		assertEquals("0", text(add, R.id.btnSecondUnitNum));
	}
}
