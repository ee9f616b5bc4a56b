/*
 * Drives the customer tabs screen: each test starts StandIn and logs in, opens the customer list,
 * taps the first customer and builds CustomerTabActivity from the intent that tap produced. The
 * tab screen embeds one child page per tab (orders, out-stock bills, receivables, trade records),
 * reached through getCurrentActivity after tapping a tab button. Rows arrive from the server after
 * setup, so every check first waits on StandIn.waitFor for the expected count or for the loading
 * view to go. Helpers unwrap header adapters and build row views to read their texts. submitBills
 * creates extra bills one at a time, so the paging tests have more rows than one page of 10.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.data.entity.Customer;
import com.dornemex.kisflag.util.HttpUtil;

import zlib.util.net.KDHttpRequest;
import zlib.widget.listview.XListView;

@RunWith(RobolectricTestRunner.class)
public class CustomerTabActivityTest {

	/**
	 * Every test needs a running server and a logged-in session before any screen loads data.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.login("admin", "123456");
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/**
	 * List views with header or footer views wrap their data adapter in HeaderViewListAdapter,
	 * whose count includes those extra views; unwrapping makes the counts here rows of data only.
	 */
	private static ListAdapter rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Builds the row's view afresh, with no recycled view, so the text read is what the adapter
	 * binds for that row now.
	 */
	private static String text(Activity a, int listId, int row, int id) {
		View v = rows(a, listId).getView(row, null, (ListView) a.findViewById(listId));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the first customer (华联超市) in the customer list and opens the detail it asks for. */
	private static CustomerTabActivity openFirstCustomer() {
		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		// Waits for the 10 customer rows before tapping, since they arrive from the server after
		// setup.
		StandIn.waitFor(() -> rows(list, R.id.listViewCustomer).getCount() == 10);
		ListView lv = (ListView) list.findViewById(R.id.listViewCustomer);
		// Position 0 of the ListView's own adapter is a header row, so position 1 is the first
		// customer; the asserts below check that it carries customer id 1.
		lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1001, started.requestCode);
		assertEquals(1, ((Customer) started.intent.getSerializableExtra("Customer")).getCustomerID());
		// Building the tabs from the very intent the list started hands them the same Customer
		// extra the app would.
		return Robolectric.buildActivity(CustomerTabActivity.class, started.intent).setup().get();
	}

	@Test
	public void tabsShowTheTappedCustomersOrdersBillsReceivablesAndTradeRecords() {
		LoginTest.logIn("admin", "123456");
		CustomerTabActivity tabs = openFirstCustomer();
		assertEquals("华联超市(朝阳店)", text(tabs, R.id.title));

		// The orders page is the tab shown first, and getParent shows it is embedded in the tab
		// screen.
		Activity so = tabs.getCurrentActivity();
		assertTrue(so instanceof SOListActivity);
		assertEquals(tabs, so.getParent());
		// Rows come with the higher bill number first: 000003 above 000001.
		StandIn.waitFor(() -> rows(so, R.id.listViewSO).getCount() == 2);
		assertEquals("销售单(SEORD000003)", text(so, R.id.listViewSO, 0, R.id.tvOrderNum));
		assertEquals("销售单(SEORD000001)", text(so, R.id.listViewSO, 1, R.id.tvOrderNum));

		tabs.findViewById(R.id.rlayoutStock).performClick();
		Activity out = tabs.getCurrentActivity();
		assertTrue(out instanceof OutStockListActivity);
		StandIn.waitFor(() -> rows(out, R.id.listViewSO).getCount() == 2);
		assertEquals("出库单(XOUT000003)", text(out, R.id.listViewSO, 0, R.id.tvOrderNum));

		tabs.findViewById(R.id.rlayoutMoney).performClick();
		Activity ar = tabs.getCurrentActivity();
		assertTrue(ar instanceof ArSearchActivity);
		StandIn.waitFor(() -> text(ar, R.id.total).length() > 0);
		// The three amounts add up to the total, 2500 + 5000 + 900 = 8400, and each share is
		// amount / total, e.g. 2500 / 8400 = 0.29762, shown as 29.76%.
		assertEquals("总计\n8400.00", text(ar, R.id.total));
		assertEquals("¥2500.00(29.76%)", text(ar, R.id.tvMoney1));
		assertEquals("¥5000.00(59.52%)", text(ar, R.id.tvMoney2));
		assertEquals("¥900.00(10.71%)", text(ar, R.id.tvMoney3));
		assertEquals("人民币", text(ar, R.id.tv_currency));

		tabs.findViewById(R.id.rlayoutTrade).performClick();
		Activity trade = tabs.getCurrentActivity();
		assertTrue(trade instanceof TradeRecordActivity);
		StandIn.waitFor(() -> rows(trade, R.id.listView).getCount() == 11);
		// Each row is a month: a month label, then that month's amount.
		assertEquals("01月", text(trade, R.id.listView, 0, R.id.tv_first));
		assertEquals("¥ 2400.00", text(trade, R.id.listView, 0, R.id.tv_second));
		// A salesperson with no records for this customer: the server's message, and no rows left.
		((EditText) trade.findViewById(R.id.params)).setText("李强");
		trade.findViewById(R.id.buttonSearch).performClick();
		StandIn.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) trade.findViewById(R.id.listView)).getCount());

		// The back button finishes the whole tab screen, not only the current page.
		tabs.findViewById(R.id.back).performClick();
		assertTrue(tabs.isFinishing());
	}

	/** Sum of the amounts the trade record rows show. */
	private static double tradeTotal(Activity trade) {
		double sum = 0;
		for (int i = 0; i < rows(trade, R.id.listView).getCount(); i++) {
			// substring(2) drops the currency sign and the space after it, e.g. "¥ 2400.00" gives
			// 2400.00.
			sum += Double.parseDouble(text(trade, R.id.listView, i, R.id.tv_second).substring(2));
		}
		return sum;
	}

	@Test
	public void tradeRecordsOfTheStockTabLeaveOutTheOrders() throws Exception {
		// One extra order of 1234566.15 gives the records an amount that the stock filter must
		// take away.
		submitOrders(1, "补货");
		CustomerTabActivity tabs = openFirstCustomer();
		tabs.findViewById(R.id.rlayoutTrade).performClick();
		Activity trade = tabs.getCurrentActivity();
		StandIn.waitFor(() -> loaded(trade));
		double withOrder = tradeTotal(trade);
		// Choosing the trade page's stock filter and searching again reloads the rows without sale
		// orders.
		trade.findViewById(R.id.rlayoutstock).performClick();
		trade.findViewById(R.id.buttonSearch).performClick();
		StandIn.waitFor(() -> loaded(trade));
		// The submitted order is the only difference, 418497 × 2.95 = 1234566.15; the tolerance
		// absorbs rounding from summing doubles.
		assertEquals(withOrder - 1234566.15, tradeTotal(trade), 0.001);
	}

	/** Submits sale orders of one line for customer 1 as the cart does (SubmitSO); each totals 1234566.15. */
	static void submitOrders(int n, String explanation) throws Exception {
		// The order line holds 418497 units at 2.95, which gives the 1234566.15 total.
		submitBills(false, n, explanation);
	}

	/** Submits bills of one line for customer 1 as the cart does: sale orders (SubmitSO) or out-stock bills (SubmitSellOutBill). */
	static void submitBills(boolean stockOut, int n, String explanation) throws Exception {
		// A one-element array, so the listener and the lambdas below can change and read the
		// success count, which a captured local would not allow.
		final int[] done = new int[1];
		// One HttpUtil with one listener serves every submit in the loop.
		HttpUtil hu = new HttpUtil(RuntimeEnvironment.getApplication());
		hu.setLinstener(new KDHttpRequest.KDHttpRequestLinstener() {
			public void onRequsetSuccess(KDHttpRequest r) {
				done[0]++;
			}

			// Failures and errors leave the count as it was, so a failed submit never satisfies
			// the wait below.
			public void onRequsetFailed(KDHttpRequest r) {
			}

			public void onRequsetError(KDHttpRequest r, Exception e) {
			}
		});
		for (int i = 0; i < n; i++) {
			JSONObject bill = new JSONObject().put("Explanation", explanation).put("CustomerID", 1).put("SaleStyle", 101)
					.put("AcctID", 1).put("FROB", 1).put("BillNo", "");
			if (stockOut) {
				// An out-stock line is 1 unit at 2.95, sent under SellOutBillDetail.
				hu.submitStockOut(bill.put("SellOutBillDetail", new JSONArray().put(new JSONObject().put("MaterialID", 2)
						.put("UnitID", 1).put("AuxQty", 1).put("ConsignPrice", 2.95).put("StockID", 1))).toString());
			} else {
				hu.submitSO(bill.put("SODetail", new JSONArray().put(new JSONObject().put("MaterialID", 2).put("UnitID", 1)
						.put("Qty", 418497).put("Price", 2.95))).toString());
			}
			// A final copy of the expected count for the lambda; waiting before the next submit
			// creates the bills one after another, in loop order.
			final int sent = i + 1;
			StandIn.waitFor(() -> done[0] == sent);
		}
	}

	/**
	 * Bill numbers of the listViewSO rows, in list order.
	 */
	private static List<String> orderNos(Activity a) {
		List<String> nos = new ArrayList<String>();
		for (int i = 0; i < rows(a, R.id.listViewSO).getCount(); i++) {
			nos.add(text(a, R.id.listViewSO, i, R.id.tvOrderNum));
		}
		return nos;
	}

	/**
	 * A page counts as loaded once its loading view is gone, which also serves searches whose row
	 * count is not known ahead.
	 */
	private static boolean loaded(Activity a) {
		return a.findViewById(R.id.loading).getVisibility() == View.GONE;
	}

	/** Taps a row of the order or out-stock list and returns the detail request it makes. */
	private static ShadowActivity.IntentForResult tapRow(CustomerTabActivity tabs, Activity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.listViewSO);
		// The click is handled on the row's itemLayout, not on the list's item click, so it goes
		// to that view inside a newly built row.
		rows(list, R.id.listViewSO).getView(row, null, lv).findViewById(R.id.itemLayout).performClick();
		// The page is embedded in the tabs, so the started request is recorded on the tab screen,
		// not on the page.
		ShadowActivity.IntentForResult detail = shadowOf((Activity) tabs).getNextStartedActivityForResult();
		assertEquals(SODetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		// 222 is the request code both the orders page and the out-stock page use to open a bill.
		assertEquals(222, detail.requestCode);
		return detail;
	}

	@Test
	public void ordersTabLoadsTheNextPageAndSearchesByKeyword() throws Exception {
		// The customer's 2 orders plus 9 new ones make 11, one more than the first page of 10
		// rows.
		submitOrders(9, "周末促销");
		CustomerTabActivity tabs = openFirstCustomer();
		Activity so = tabs.getCurrentActivity();
		StandIn.waitFor(() -> rows(so, R.id.listViewSO).getCount() == 10);
		assertEquals("业务员: 王丽", text(so, R.id.listViewSO, 0, R.id.tvCust));
		assertEquals("总额:\u00A51234566.15", text(so, R.id.listViewSO, 0, R.id.tvMoney));

		// The footer asks the server for rows 11..20; the customer has 11 orders. A page lost to the
		// network can be asked for again once the server is back (its orders made again).
		XListView list = (XListView) so.findViewById(R.id.listViewSO);
		// The footer is the last view of the list's outer adapter, after the data rows that rows()
		// counts.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// During the outage the footer tap fails and shows the connect_error toast.
		StandIn.outage(() -> {
			footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
			StandIn.waitFor(() -> so.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		submitOrders(9, "周末促销");
		footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
		StandIn.waitFor(() -> rows(so, R.id.listViewSO).getCount() == 11);
		// Eleven distinct bill numbers show that the retried page added its row without repeating
		// any of the first ten.
		assertEquals(11, new HashSet<String>(orderNos(so)).size());
		assertTrue(orderNos(so).containsAll(Arrays.asList("销售单(SEORD000001)", "销售单(SEORD000003)")));
		// With all 11 rows loaded, the footer hides itself.
		assertEquals(View.GONE, footer.findViewById(zlib.widget.R.id.xlistview_footer_content).getVisibility());

		((EditText) so.findViewById(R.id.params)).setText("年底");
		so.findViewById(R.id.buttonSearch).performClick();
		StandIn.waitFor(() -> loaded(so));
		assertEquals(Arrays.asList("销售单(SEORD000003)"), orderNos(so));
	}

	@Test
	public void ordersTabSearchesTheSpokenPhraseAndOpensTheTappedOrder() {
		CustomerTabActivity tabs = openFirstCustomer();
		Activity so = tabs.getCurrentActivity();
		StandIn.waitFor(() -> rows(so, R.id.listViewSO).getCount() == 2);
		// layoutYuyin starts speech recognition, and the tab screen records that request.
		so.findViewById(R.id.layoutYuyin).performClick();
		ShadowActivity.IntentForResult speech = shadowOf((Activity) tabs).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

		// The recognizer's answer comes back through the tab host to the page that asked.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("月初补货", "月出补货")));
		// dispatchActivityResult is hidden on ActivityGroup and is called by reflection; the id
		// "0" passes the result to the embedded page held under that id.
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, tabs, "dispatchActivityResult",
				ClassParameter.from(String.class, "0"), ClassParameter.from(int.class, speech.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, heard),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		ListView speak = (ListView) so.findViewById(R.id.speakListView);
		// Each recognized phrase shows as one choice.
		assertEquals(View.VISIBLE, speak.getVisibility());
		assertEquals(2, speak.getAdapter().getCount());
		// Picking the first phrase hides the choices and searches with it, which leaves one order.
		speak.performItemClick(null, 0, 0);
		assertEquals(View.GONE, speak.getVisibility());
		StandIn.waitFor(() -> loaded(so));
		assertEquals(Arrays.asList("销售单(SEORD000001)"), orderNos(so));

		ShadowActivity.IntentForResult asked = tapRow(tabs, so, 0);
		// Sale orders open with BillType 1 and the order's SaleOrderID, here 1001.
		assertEquals(1, asked.intent.getIntExtra("BillType", 0));
		assertEquals(1001, asked.intent.getIntExtra("SaleOrderID", 0));
		SODetailActivity detail = Robolectric.buildActivity(SODetailActivity.class, asked.intent).setup().get();
		StandIn.waitFor(() -> text(detail, R.id.tvBillNo).length() > 0);
		assertEquals("SEORD000001", text(detail, R.id.tvBillNo));
		assertEquals(2, rows(detail, R.id.listview).getCount());
	}

	@Test
	public void stockTabOpensTheTappedBillAsARedBill() {
		CustomerTabActivity tabs = openFirstCustomer();
		tabs.findViewById(R.id.rlayoutStock).performClick();
		Activity out = tabs.getCurrentActivity();
		StandIn.waitFor(() -> rows(out, R.id.listViewSO).getCount() == 2);
		assertEquals("出库单(XOUT000003)", text(out, R.id.listViewSO, 0, R.id.tvOrderNum));

		ShadowActivity.IntentForResult asked = tapRow(tabs, out, 0);
		// The out-stock page asks the same detail screen for BillType 2 with FROB -1.
		assertEquals(2, asked.intent.getIntExtra("BillType", 0));
		assertEquals(-1, asked.intent.getIntExtra("FROB", 0));
		SODetailActivity detail = Robolectric.buildActivity(SODetailActivity.class, asked.intent).setup().get();
		StandIn.waitFor(() -> text(detail, R.id.tvMoney).length() > 0);
		assertEquals("XOUT000003", text(detail, R.id.tvBillNo));
		assertEquals("金额总计: 33.60", text(detail, R.id.tvMoney));
	}

	@Test
	public void stockTabLoadsTheNextPageOnceTheNetworkIsBack() throws Exception {
		// 9 new out-stock bills on top of the customer's 2 make 11, one past the first page of 10.
		submitBills(true, 9, "补货");
		CustomerTabActivity tabs = openFirstCustomer();
		tabs.findViewById(R.id.rlayoutStock).performClick();
		Activity out = tabs.getCurrentActivity();
		StandIn.waitFor(() -> rows(out, R.id.listViewSO).getCount() == 10);
		XListView list = (XListView) out.findViewById(R.id.listViewSO);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		StandIn.outage(() -> {
			footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
			StandIn.waitFor(() -> out.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		submitBills(true, 9, "补货");
		footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
		StandIn.waitFor(() -> rows(out, R.id.listViewSO).getCount() == 11);
		// Eleven distinct numbers show that the retry repeated none of the first page.
		assertEquals(11, new HashSet<String>(orderNos(out)).size());
	}
}
