/*
 * Tests MaterialListActivity inside the materials tab that MaterialScreens opens with ten rows
 * loaded. It covers keyword search, paging, category filtering, barcode scan, speech search, row
 * pictures and batch adding. Pickers and scanners are started for result through the main
 * activity: started builds them from the recorded intent, and returnResult routes their answer
 * back to the list page. Batch tests use lockRow to clear the static bills, switch on a batch mode
 * and lock a row. They then tap row views through tapRow and check the TheRecordOfSO rows that
 * batchadd puts into KdAppCls.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kis.wheelview.WheelView;
import com.dornemex.kisflag.scan.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 15: the material list inside the materials tab. */
@RunWith(RobolectricTestRunner.class)
public class MaterialListActivityTest extends MaterialScreens {

	private View listView() {
		return list.findViewById(R.id.listViewStore);
	}

	/**
	 * Names in adapter order; header and footer rows drop out because their items are not
	 * MaterialInformation.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (MaterialInformation mi : items(listView(), MaterialInformation.class)) {
			names.add(mi.getMaterialName());
		}
		return names;
	}

	private void click(int id) {
		list.findViewById(id).performClick();
	}

	@Test
	public void searchesByKeywordAndLoadsMorePages() {
		ListView lv = (ListView) listView();
		// The last adapter position is the load-more footer; clicking its content fetches the next
		// page, taking the list from 10 to 13 names.
		View footer = rowView(lv, lv.getAdapter().getCount() - 1);
		footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
		StandIn.waitFor(() -> names().size() == 13);

		((EditText) list.findViewById(R.id.params)).setText("饼干");
		click(R.id.buttonSearch);
		StandIn.waitFor(() -> names().size() == 1);
		assertEquals(Arrays.asList("苏打饼干"), names());
	}

	@Test
	public void filtersByTheChosenCategory() {
		click(R.id.bt_type);
		MaterialTypeActivity types = started(MaterialTypeActivity.class);
		ListView lv = (ListView) types.findViewById(R.id.listview);
		// section 0: header, "所有类别"; section 1: header, then the server's categories
		lv.performItemClick(rowView(lv, 4), 4, 4);
		// The category picker finishes itself on the tap; its result is then handed back through
		// the main activity.
		assertTrue(types.isFinishing());
		returnResult(types);

		StandIn.waitFor(() -> names().size() == 3);
		assertEquals(Arrays.asList("薯片原味", "苏打饼干", "牛肉干"), names());
		assertEquals("休闲食品", ((android.widget.Button) list.findViewById(R.id.bt_type)).getText().toString());
	}

	/** An EAN-13 barcode in the middle of an NV21 preview frame of the camera's preview size. */
	private static byte[] frame(String code, int width, int height) {
		// The barcode matrix comes out at least 400 by 160, which the preview must be large enough
		// to hold.
		BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 160);
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane; for
		// example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		// Chroma is set to 0x80, the neutral value, so the frame is grey-scale: white, with black
		// only where bars are drawn.
		Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
		// Centres the matrix; if the preview were smaller than the matrix, left or top would be
		// negative and the writes would leave the frame.
		int left = (width - bars.getWidth()) / 2, top = (height - bars.getHeight()) / 2;
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				if (bars.get(x, y)) {
					// Only luma bytes are written, and each set module becomes 0, black.
					nv21[(top + y) * width + left + x] = 0;
				}
			}
		}
		return nv21;
	}

	@Test
	public void aScannedBarcodeFindsItsMaterial() {
		click(R.id.bt_scan);
		CaptureActivity scan = started(CaptureActivity.class);
		// The capture screen's camera is read by reflection so the frame can match its preview
		// size.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame goes through the camera shadow's preview callback, as a real preview frame
		// would; the scanner finishes once it decodes.
		shadowOf(camera).invokePreviewCallback(frame("6901234500073", size.width, size.height));
		StandIn.waitFor(scan::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		returnResult(scan);

		StandIn.waitFor(() -> names().size() == 1);
		assertEquals(Arrays.asList("牛肉干"), names());
		// The decoded digits are put into the search field and searched, leaving one match.
		assertEquals("6901234500073", ((EditText) list.findViewById(R.id.params)).getText().toString());
	}

	@Test
	public void searchesWithTheSpokenPhrase() {
		click(R.id.layoutYuyin);
		// The speech request must have been started for result; the heard phrases go back in
		// EXTRA_RESULTS.
		Intent asked = requested(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ArrayList<String> heard = new ArrayList<String>(Arrays.asList("绿茶", "绿叉"));
		returnResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

		ListView phrases = (ListView) list.findViewById(R.id.speakListView);
		assertEquals(View.VISIBLE, phrases.getVisibility());
		// The phrases are listed in the order returned, and tapping the first searches with it.
		assertEquals(heard, rows(phrases));
		phrases.performItemClick(rowView(phrases, 0), 0, 0);
		StandIn.waitFor(() -> names().size() == 1);
		assertEquals(Arrays.asList("绿茶500ml"), names());
	}

	@Test
	public void showsTheMaterialsPicture() throws Exception {
		ListView lv = (ListView) listView();
		// The first item row comes after the header rows.
		ImageView thumbnail = (ImageView) rowView(lv, lv.getHeaderViewsCount()).findViewById(R.id.thumbnails);
		StandIn.waitFor(() -> {
			Drawable d = thumbnail.getDrawable();
			// Waits until the placeholder has given way to a decoded bitmap of the width the test
			// expects for the downloaded picture.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
		});
		byte[] saved = java.nio.file.Files.readAllBytes(new java.io.File(pictures.getRoot(), "1.jpg").toPath());
		// The first two bytes of the file saved in the temporary folder must form the JPEG start
		// marker.
		assertEquals("a JPEG file", 0xFFD8, (saved[0] & 0xFF) << 8 | saved[1] & 0xFF);
	}

	@Test
	public void aReusedRowDoesNotTakeThePictureOfTheMaterialItShowedBefore() {
		ListView lv = (ListView) listView();
		int first = lv.getHeaderViewsCount();
		// Adapter positions are offset by the header count, because names() leaves headers out.
		int cola = first + names().indexOf("可乐330ml"), tea = first + names().indexOf("绿茶500ml");
		assertFalse(new java.io.File(pictures.getRoot(), "4.jpg").exists());
		// the row is scrolled off and reused for another material before its picture has come
		View row = rowView(lv, cola);
		// Rebinds the cola row's view for the tea material before the cola picture arrives, as
		// list recycling would.
		lv.getAdapter().getView(tea, row, lv);
		StandIn.waitForRequests();
		// The picture does arrive and is saved, yet the reused view must not take it.
		assertTrue(new java.io.File(pictures.getRoot(), "4.jpg").exists());
		// it keeps the placeholder of the material it shows now
		assertEquals(R.drawable.material_default,
				shadowOf(((ImageView) row.findViewById(R.id.thumbnails)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void batchAddPutsTheChosenRowsWithTheirQuantitiesIntoTheOrderList() {
		// The order list is static; clearing it puts the two added rows at 0 and 1.
		KdAppCls.tmpRecordListBill.clear();
		click(R.id.bt_batch);
		AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();
		// btnbill picks the order mode for batch adding and shows the batch bar.
		mode.findViewById(R.id.btnbill).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.batchaddlayout).getVisibility());

		ListView lv = (ListView) listView();
		int first = lv.getHeaderViewsCount();
		// Each rowView call binds a new view, so state carries between taps only through the
		// adapter's items.
		rowView(lv, first).findViewById(R.id.imgselect).performClick();
		rowView(lv, first + 1).findViewById(R.id.imgselect).performClick();
		View row = rowView(lv, first + 1);
		// Tapping the row body locks the row, which the quantity field needs before it opens the
		// keyboard.
		row.findViewById(R.id.itemLayout).performClick();
		rowView(lv, first + 1).findViewById(R.id.edtNum).performClick();
		View keys = list.keyboard.getContentView();
		keys.findViewById(R.id.kb_5).performClick();
		keys.findViewById(R.id.kb_ok).performClick();
		// The keyboard value reaches the item after the click returns, so the test waits for
		// billqty 5.
		StandIn.waitFor(() -> ((MaterialInformation) lv.getAdapter().getItem(first + 1)).getBillqty() == 5);

		click(R.id.batchadd);
		assertEquals("你选择的商品已加入订单", ShadowToast.getTextOfLatestToast());
		List<TheRecordOfSO> added = KdAppCls.tmpRecordListBill;
		// The first row keeps quantity 1; BillType 1 marks an order here, while the out-stock
		// tests expect 2.
		assertEquals(2, added.size());
		assertEquals("矿泉水550ml", added.get(0).getMaterialName());
		assertEquals(1, added.get(0).getQty(), 0);
		assertEquals("绿茶500ml", added.get(1).getMaterialName());
		assertEquals(5, added.get(1).getQty(), 0);
		assertEquals(1, KdAppCls.BillType);
	}

	/** With no bills in hand, turns batch mode on for a bill type (btnbill, btnstock), selects and locks one row. */
	private MaterialInformation lockRow(int mode, String name, double price) {
		// Both static lists are cleared so the test's batchadd yields the only row.
		KdAppCls.tmpRecordListBill.clear();
		KdAppCls.tmpRecordListStock.clear();
		click(R.id.bt_batch);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(mode).performClick();
		ListView lv = (ListView) listView();
		// Adapter position of the named material: the header count plus its index in names().
		int pos = lv.getHeaderViewsCount() + names().indexOf(name);
		MaterialInformation mi = (MaterialInformation) lv.getAdapter().getItem(pos);
		rowView(lv, pos).findViewById(R.id.imgselect).performClick();
		// Selecting a row makes the list fetch its price; waiting for the expected price keeps
		// later taps from racing that answer.
		StandIn.waitFor(() -> mi.getPrice() == price);
		rowView(lv, pos).findViewById(R.id.itemLayout).performClick();
		return mi;
	}

	private void tapRow(MaterialInformation mi, int id) {
		ListView lv = (ListView) listView();
		rowView(lv, lv.getHeaderViewsCount() + names().indexOf(mi.getMaterialName())).findViewById(id).performClick();
	}

	@Test
	public void batchOutStockRowCarriesTheChosenUnitBatchStockAndPlace() {
		MaterialInformation mi = lockRow(R.id.btnstock, "牛肉干", 25);

		tapRow(mi, R.id.btnUnit);
		// choose returns the entry checked before the tap: the row starts on entry 0, and once
		// entry 1 is chosen the reopened picker checks 1.
		assertEquals(0, choose("单位选择", 1));
		// the row is priced again in the new unit (20 bags a case)
		StandIn.waitFor(() -> mi.getPrice() == 500);
		// reopened, the picker checks the row's unit
		tapRow(mi, R.id.btnUnit);
		assertEquals(1, choose("单位选择", 1));

		tapRow(mi, R.id.btnDate_BatchNo);
		StandIn.waitFor(() -> mainShadow().peekNextStartedActivity() != null);
		SelectBatchNoActivity batches = started(SelectBatchNoActivity.class);
		ListView batchList = (ListView) batches.findViewById(R.id.listViewBatchNo);
		batchList.performItemClick(rowView(batchList, 0), 0, 0);
		// The batch answer is routed back through the main activity; choosing a batch also sets
		// the row's warehouse.
		returnResult(batches);
		assertEquals("总仓", mi.getStockName());

		tapRow(mi, R.id.btnStock);
		// Changing the warehouse gives the row a place from that warehouse, which the next
		// assertion reads before place entry 2 is picked.
		choose("仓库列表", 1);
		assertEquals("A区-01", mi.getStockspName());
		tapRow(mi, R.id.btnStocksp);
		choose("仓位列表", 2);

		click(R.id.batchadd);
		assertEquals("你选择的商品已加入出库单", ShadowToast.getTextOfLatestToast());
		assertEquals(1, KdAppCls.tmpRecordListStock.size());
		TheRecordOfSO row = KdAppCls.tmpRecordListStock.get(0);
		assertEquals("件", row.getUnit());
		assertEquals(4, row.getUnitID());
		// 25 a bag times 20 bags a case gives the 500 that the unit change set.
		assertEquals(500, row.getPrice(), 0);
		assertEquals("B20261101", row.getBatchNO());
		// Warehouse and place come from the picks made after the batch, which therefore override
		// what the batch set.
		assertEquals(2, row.getStockID());
		assertEquals("北京分仓", row.getStockName());
		assertEquals(13, row.getStockspID());
		assertEquals("B区-01", row.getStockspName());
		assertEquals(2, KdAppCls.BillType);
	}

	@Test
	public void aZeroRateGivesASecondQuantityOfZeroInTheNewUnit() {
		((EditText) list.findViewById(R.id.params)).setText("花生油");
		click(R.id.buttonSearch);
		StandIn.waitFor(() -> names().size() == 1);
		MaterialInformation mi = lockRow(R.id.btnbill, "花生油5L", 89);
		tapRow(mi, R.id.btnUnitRate);
		View keys = list.keyboard.getContentView();
		keys.findViewById(R.id.kb_0).performClick();
		keys.findViewById(R.id.kb_ok).performClick();
		// The rate is stored as a string coefficient; waiting for it keeps the unit change from
		// racing the keyboard.
		StandIn.waitFor(() -> "0".equals(mi.getSecCoefficient()));

		tapRow(mi, R.id.btnUnit);
		choose("单位选择", 1);
		// With the rate at 0, switching units gives a second quantity of 0.
		assertEquals(0, mi.getSecBillqty(), 0);
	}

	@Test
	public void batchOrderRowCarriesTheChosenPropertyAndTheWheelsDeliveryDate() {
		MaterialInformation mi = lockRow(R.id.btnbill, "保温杯", 68);

		tapRow(mi, R.id.btnAttribute);
		choose("选择辅助属性", 1);
		assertEquals("蓝色", mi.getOtherProperty());

		tapRow(mi, R.id.btnDate_BatchNo);
		Dialog wheels = ShadowDialog.getLatestDialog();
		// For an order row, the date/batch button opens the date wheels instead of the batch
		// picker.
		assertTrue(wheels.isShowing());
		WheelView year = wheels.findViewById(R.id.year), month = wheels.findViewById(R.id.month),
				day = wheels.findViewById(R.id.day);
		// the wheels open on the row's date
		assertEquals(mi.getDeliverDate(), String.format("%d-%02d-%02d", year.getCurrentItem() + 1990,
				month.getCurrentItem() + 1, day.getCurrentItem() + 1));
		// Years count from 1990 and months and days from index 0, so these indices select month 2,
		// day 29, a day that exists only in a leap year such as this one.
		year.setCurrentItem(2028 - 1990);
		month.setCurrentItem(1);
		day.setCurrentItem(28);
		wheels.findViewById(R.id.time_button_ok).performClick();
		assertFalse(wheels.isShowing());
		assertEquals("2028-02-29", mi.getDeliverDate());

		click(R.id.batchadd);
		assertEquals("你选择的商品已加入订单", ShadowToast.getTextOfLatestToast());
		TheRecordOfSO row = KdAppCls.tmpRecordListBill.get(0);
		assertEquals("2028-02-29", row.getDeliverDate());
		// Property entry 1 carries id 2 onto the row, and the unit stays the material's default.
		assertEquals(2, row.getOtherPropertyID());
		assertEquals("蓝色", row.getOtherProperty());
		assertEquals("个", row.getUnit());
		assertEquals(1, KdAppCls.BillType);
	}
}
