/*
 * Exercises the cart tab inside MainActivity. setUp starts StandIn's server, logs in, builds
 * MainActivity and switches the static KdAppCls.tabHost to "cart", then reaches
 * ShoppingCartTabGroup and its ShoppingCartActivity through two levels of LocalActivityManager.
 * Rows go straight into the static lists KdAppCls.tmpRecordListBill (bill type 1, sale order) or
 * tmpRecordListStock (type 2, out-stock bill), and the tab is shown again so the cart rebuilds
 * from them. Taps go through click, which waits until the loading view hides, so each assertion
 * sees the answer to the request that the tap started. Submitted bills are read back from the
 * server's bill lists.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.data.entity.Customer;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.database.RecordOfSODBAdapter;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart tab (ShoppingCartTabGroup → ShoppingCartActivity) inside MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

	private ShoppingCartTabGroup group;
	private ShoppingCartActivity cart;

	@Before
	public void setUp() {
		StandIn.start();
		StandIn.login("admin", "123456");
		// Building MainActivity fills KdAppCls.tabHost, so it must happen before the tab switch.
		Robolectric.buildActivity(MainActivity.class).setup();
		KdAppCls.tabHost.setCurrentTabByTag("cart");
		// The tab host's context is the MainActivity, whose LocalActivityManager holds the tab
		// activities by tag.
		group = (ShoppingCartTabGroup) ((MainActivity) KdAppCls.tabHost.getContext()).getLocalActivityManager()
				.getActivity("cart");
		cart = (ShoppingCartActivity) group.getLocalActivityManager().getActivity("ShoppingCartActivity");
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/** Puts rows in the cart the way MaterialAddToCart does, then comes back to the cart tab. */
	private void addRows(int billType, double... qtys) {
		for (double qty : qtys) {
			// Each quantity becomes one row of the same bottled water at list price 1.5, stamped
			// with the current bill code for the bill type.
			TheRecordOfSO r = new TheRecordOfSO(1, "矿泉水550ml", "01.001", 1, "瓶", 1.5, qty, 0, "",
					KdAppCls.ServerDate, "550ml*24", Const.currentAccount,
					KdAppCls.GetCurBillCode(billType, RuntimeEnvironment.getApplication()), billType);
			if (billType == 1) {
				KdAppCls.tmpRecordListBill.add(r);
			} else {
				// Out-stock rows carry a warehouse, here stock 1 总仓; sale-order rows do not.
				r.setStockID(1);
				r.setStockName("总仓");
				KdAppCls.tmpRecordListStock.add(r);
			}
		}
		// BillType tells the cart which of the two lists to show.
		KdAppCls.BillType = billType;
		showCartTab();
	}

	private void showCartTab() {
		// Switching away and back makes the cart tab resume, so it reloads from the static lists
		// and BillType; selecting "cart" again while it is already current would not.
		KdAppCls.tabHost.setCurrentTabByTag("customer");
		KdAppCls.tabHost.setCurrentTabByTag("cart");
		StandIn.waitFor(() -> !loading());
	}

	private boolean loading() {
		return cart.findViewById(R.id.loading).getVisibility() == View.VISIBLE;
	}

	private ListView list() {
		return (ListView) cart.findViewById(R.id.listview);
	}

	private View row(int i) {
		// Builds a fresh row view from the adapter on every call, so reads reflect the current
		// data without waiting for the ListView to lay out.
		return list().getAdapter().getView(i, null, list());
	}

	private String text(int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	private void click(View v) {
		v.performClick();
		StandIn.waitFor(() -> !loading());
	}

	/** Taps the commit button and waits until the server's answer has emptied the cart. */
	private void submit() {
		click(cart.findViewById(R.id.btn_salebill));
		// The cart emptying is the sign that the server accepted the bill.
		StandIn.waitFor(() -> list().getAdapter().getCount() == 0);
	}

	/** Taps the customer button and picks the first customer the picker lists; returns it. */
	private Customer pickCustomer() {
		click(cart.findViewById(R.id.btnCustSelect));
		// The cart starts the picker from the group, so the request is read from the group's
		// shadow; Key_Mode 4 is the value the cart sends.
		Intent request = shadowOf((Activity) group).getNextStartedActivityForResult().intent;
		assertEquals(4, request.getIntExtra("Key_Mode", 0));
		CustomerListActivity picker = Robolectric.buildActivity(CustomerListActivity.class, request).setup().get();
		ListView customers = (ListView) picker.findViewById(R.id.listViewCustomer);
		StandIn.waitFor(() -> customers.getAdapter().getCount() > 2);
		// Picks position 1 with a null view; the picker's result is then delivered to the group as
		// though the picker had finished.
		customers.performItemClick(null, 1, 0);
		Intent result = shadowOf(picker).getResultIntent();
		shadowOf((Activity) group).receiveResult(request, shadowOf(picker).getResultCode(), result);
		StandIn.waitFor(() -> !loading());
		return (Customer) result.getSerializableExtra("Customer");
	}

	/** Opens the keypad on a field of the selected row, types the digits and confirms. */
	private void keypad(int field, String digits) {
		click(row(0).findViewById(field));
		// cart.keyboard is the popup opened by tapping the field, and its content view holds the
		// keys.
		View pad = cart.keyboard.getContentView();
		for (char c : digits.toCharArray()) {
			pad.findViewById(c == '.' ? R.id.kb_dot : digitId(c)).performClick();
		}
		click(pad.findViewById(R.id.kb_ok));
	}

	private static int digitId(char c) {
		int[] ids = { R.id.kb_0, R.id.kb_1, R.id.kb_2, R.id.kb_3, R.id.kb_4, R.id.kb_5, R.id.kb_6, R.id.kb_7,
				R.id.kb_8, R.id.kb_9 };
		// Maps '0'..'9' to their key ids by the offset from '0'.
		return ids[c - '0'];
	}

	private void select(int i) {
		click(row(i).findViewById(R.id.btnItemLayout));
	}

	private String latestMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private Map<String, Object> newestBill(int billType) {
		// Index 0 is taken as the newest, so this relies on the server listing the latest bill
		// first.
		return StandIn.server.bills(billType).get(0);
	}

	@Test
	public void addedRowsAppearAndThePickedCustomerPricesThem() {
		addRows(1, 2, 3);
		assertEquals(2, list().getAdapter().getCount());
		// The button counts sale-order rows: two were added, so it shows (2).
		assertEquals("销售订单(2)", text(R.id.btnSaleBill));
		assertEquals("数量：2(瓶)", ((TextView) row(0).findViewById(R.id.tvNum)).getText().toString());

		Customer c = pickCustomer();
		assertEquals(c.getCustomerName(), text(R.id.btnCustSelect));
		assertEquals(c.getCustomerID(), KdAppCls.curCustidBill);
		// C001 has its own price policy for the bottle: 1.4 instead of the list price 1.5
		assertEquals("C001", c.getCustomerNo());
		// The row's price changes only after the customer pick's price request has been answered,
		// which click waits for.
		assertEquals("单价：1.4", ((TextView) row(0).findViewById(R.id.tvPrice)).getText().toString());
	}

	@Test
	public void keypadChangesTheQuantityAndARowIsRemoved() {
		addRows(1, 2, 3);
		// The row is selected first so that the keypad edits it.
		select(0);
		keypad(R.id.edtNum, "5");
		assertEquals("数量：5(瓶)", ((TextView) row(0).findViewById(R.id.tvNum)).getText().toString());

		click(row(0).findViewById(R.id.btnDelete));
		// Confirms the delete dialog; the 2-bottle row goes, and the 3-bottle row becomes row 0.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("销售订单(1)", text(R.id.btnSaleBill));
		assertEquals("数量：3(瓶)", ((TextView) row(0).findViewById(R.id.tvNum)).getText().toString());
	}

	@Test
	public void aPriceBelowTheFloorIsRefused() {
		addRows(1, 2);
		pickCustomer();
		// Counted before the submit so the refusal can be shown to add no bill.
		int before = StandIn.server.bills(1).size();
		select(0);
		// A price of 1 is below the 1.2 floor that the server reports.
		keypad(R.id.edtPrice, "1");
		click(cart.findViewById(R.id.btn_salebill));
		assertTrue(latestMessage(), latestMessage().contains("价格低于最低限价1.2"));
		assertEquals(before, StandIn.server.bills(1).size());
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void aSavedDraftLoadsBackAfterTheCartIsCleared() {
		addRows(1, 4);
		Customer c = pickCustomer();
		// The draft's bill code is read before saving, while the cart still holds it.
		String code = KdAppCls.GetCurBillCode(1, cart);
		// bt_right saves a local draft: the cart empties and the head is stored in the local
		// database under that code.
		click(cart.findViewById(R.id.bt_right));
		assertEquals(0, list().getAdapter().getCount());
		assertEquals("", text(R.id.btnCustSelect));
		assertEquals(c.getCustomerName(), new RecordOfSODBAdapter(cart).queryHead(code, 1).getCustName());

		// the history screen's "edit" of a local draft
		KdAppCls.BillType = 1;
		// mBillCodeId -1 together with mUpdateBillNo loads a local draft, while the submit test
		// below puts a server order id there.
		KdAppCls.billHead.mBillCodeId = -1;
		KdAppCls.billHead.mUpdateBillNo = code;
		KdAppCls.loadBillType = 1;
		showCartTab();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("数量：4(瓶)", ((TextView) row(0).findViewById(R.id.tvNum)).getText().toString());
		assertEquals(c.getCustomerName(), text(R.id.btnCustSelect));
	}

	@Test
	public void submitsASaleOrderAndAnOutStockBillThenEditsTheOrder() {
		addRows(1, 6);
		Customer c = pickCustomer();
		submit();
		Map<String, Object> order = newestBill(1);
		assertEquals(c.getCustomerID(), ((Number) order.get("CustomerID")).intValue());
		assertEquals(1, ((Number) order.get("BuildFromMobile")).intValue());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains((String) order.get("OrderNo")));

		// Switches the cart to the out-stock bill before type 2 rows are added.
		click(cart.findViewById(R.id.btnStockBill));
		addRows(2, 7);
		pickCustomer();
		submit();
		Map<String, Object> bill = newestBill(2);
		assertEquals(1, ((Number) bill.get("BuildFromMobile")).intValue());
		assertEquals(7.0, ((Number) ((List<Map<String, Object>>) bill.get("Lines")).get(0).get("Qty")).doubleValue(), 0);

		// the order list's "edit" of a submitted order
		KdAppCls.BillType = 1;
		// A server order id loads the submitted order, and the save-draft button is then hidden.
		KdAppCls.billHead.mBillCodeId = ((Number) order.get("OrderID")).intValue();
		KdAppCls.loadBillType = 1;
		showCartTab();
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.bt_right).getVisibility());
		select(0);
		keypad(R.id.edtNum, "9");
		int count = StandIn.server.bills(1).size();
		submit();
		// Editing resubmits the same order, so the bill count stays the same and its first line
		// now holds 9.
		assertEquals(count, StandIn.server.bills(1).size());
		List<Map<String, Object>> lines = (List<Map<String, Object>>) order.get("Lines");
		assertEquals(9.0, ((Number) lines.get(0).get("Qty")).doubleValue(), 0);
	}

	@Test
	public void anOrderWhoseSubmitFoundNoServerIsSubmittedAgain() {
		addRows(1, 6);
		pickCustomer();
		// Lets the customer pick's requests finish so that the next waits cover only the submit.
		StandIn.waitForRequests();
		cart.findViewById(R.id.btn_salebill).performClick();
		// the price check is answered; the server is gone before the order is sent
		StandIn.waitForAnswers();
		// During the outage the order request fails, so the row stays in the cart.
		StandIn.outage(() -> {
			StandIn.waitForRequests();
			assertEquals(1, list().getAdapter().getCount());
		});
		// With the server back, the second submit sends the order and empties the cart.
		click(cart.findViewById(R.id.btn_salebill));
		StandIn.waitForRequests();
		assertEquals(0, list().getAdapter().getCount());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains((String) newestBill(1).get("OrderNo")));
	}

	@Test
	public void aRedOutStockBillIsEditedWithPositiveQuantitiesAndStaysNegative() {
		Map<String, Object> red = null;
		// Keeps the last bill whose FROB is -1.
		for (Map<String, Object> b : StandIn.server.bills(2)) {
			if (((Number) b.get("FROB")).intValue() == -1) {
				red = b;
			}
		}
		KdAppCls.BillType = 2;
		KdAppCls.billHead.mBillCodeId = ((Number) red.get("OrderID")).intValue();
		KdAppCls.loadBillType = 1;
		showCartTab();
		// The red bill's -24 shows as 24 in the cart, and submitting stores -24 again.
		assertEquals("数量：24(瓶)", ((TextView) row(0).findViewById(R.id.tvNum)).getText().toString());
		submit();
		List<Map<String, Object>> lines = (List<Map<String, Object>>) red.get("Lines");
		assertEquals(-24.0, ((Number) lines.get(0).get("Qty")).doubleValue(), 0);
	}

	@Test
	public void theBatchPickerOpensForARowWhoseMaterialIsStillBeingLookedUp() {
		addRows(2, 3);
		// the row's material is asked for; the batch button is tapped before the answer
		row(0).findViewById(R.id.btnItemLayout).performClick();
		row(0).findViewById(R.id.btnDate_BatchNo).performClick();
		// The batch picker is started even though the material lookup had not been answered when
		// the button was tapped.
		StandIn.waitForRequests();
		Intent picker = shadowOf((Activity) group).getNextStartedActivityForResult().intent;
		assertEquals(SelectBatchNoActivity.class.getName(), picker.getComponent().getClassName());
	}

	@Test
	public void aZeroRateGivesASecondQuantityOfZeroInTheNewUnit() {
		// A row with list price 89 and quantity 2, plus a second unit 千克 with coefficient 4.6.
		TheRecordOfSO r = new TheRecordOfSO(12, "花生油5L", "04.002", 5, "个", 89, 2, 0, "", KdAppCls.ServerDate,
				"压榨一级", Const.currentAccount, KdAppCls.GetCurBillCode(1, RuntimeEnvironment.getApplication()), 1);
		r.setSecUnitID(7);
		r.setSecUnitIDName("千克");
		r.setSecCoefficient("4.6");
		KdAppCls.tmpRecordListBill.add(r);
		KdAppCls.BillType = 1;
		showCartTab();
		select(0);
		// Sets the row's rate to 0, then changes the unit by choosing entry 1 of the 单位选择 dialog;
		// with rate 0 the second quantity shows 0.
		keypad(R.id.btnUnitRate, "0");
		click(row(0).findViewById(R.id.btnUnit));
		MaterialScreens.choose("单位选择", 1);
		assertEquals("0", ((TextView) row(0).findViewById(R.id.btnSecondUnitNum)).getText().toString());
	}

	@Test
	public void aMissingCustomerOrAZeroQuantityIsRefused() {
		// A single row of quantity 0: the missing customer is reported first, and after a pick the
		// zero quantity is reported as row 1.
		addRows(1, 0);
		click(cart.findViewById(R.id.btn_salebill));
		assertEquals(cart.getString(R.string.select_customer), ShadowToast.getTextOfLatestToast());
		pickCustomer();
		click(cart.findViewById(R.id.btn_salebill));
		assertEquals("第1行数量不能为0 !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void result10ShowsTheTimeoutDialog() {
		// With an expired session, loading the server order is refused and the timeout dialog
		// appears.
		KdAppCls.LoginSession = "expired";
		KdAppCls.BillType = 1;
		KdAppCls.billHead.mBillCodeId = ((Number) newestBill(1).get("OrderID")).intValue();
		KdAppCls.loadBillType = 1;
		showCartTab();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(cart.getString(R.string.error_session_time_out), shadowOf((AlertDialog) d).getTitle().toString());
	}
}
