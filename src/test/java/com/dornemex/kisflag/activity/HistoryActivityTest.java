/*
 * Exercises the orders tab of MainActivity: the tab group held as "so" contains HistoryActivity
 * under "SOListActivity", and the helpers reach it through those two LocalActivityManager levels.
 * A setting in shared preferences picks which bills the list shows, so openOrdersTab writes it
 * before building MainActivity. Rows are read by building each row view and keeping those with a
 * bill number, which leaves out section headers. A tapped row's detail screen is built from the
 * intent it started, and returnFromDetail feeds that screen's result back into MainActivity, so
 * the tests can follow a bill into the cart and back into the history.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.Const;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import zlib.widget.listview.XListView;

/** The orders tab (SOHistoryTabGroup → HistoryActivity) inside MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.login("admin", "123456");
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/** Opens the main screen with the history setting ("0" phone bills, "1" all) and shows the orders tab. */
	static MainActivity openOrdersTab(String showType) {
		// Written and committed before MainActivity is built, so the history page reads the
		// setting when it first loads.
		RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFS_NAME, 0).edit()
				.putString("historyListShowType", showType).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Shows the orders tab; the wait then holds until the history list has at least one bill
		// row.
		KdAppCls.tabHost.setCurrentTabByTag("so");
		StandIn.waitFor(() -> !rows(history(main)).isEmpty());
		return main;
	}

	static SOHistoryTabGroup group(MainActivity main) {
		return (SOHistoryTabGroup) main.getLocalActivityManager().getActivity("so");
	}

	static HistoryActivity history(MainActivity main) {
		return (HistoryActivity) group(main).getLocalActivityManager().getActivity("SOListActivity");
	}

	/**
	 * Unwraps the header adapter so only data positions are walked.
	 */
	static ListAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row views of the history list, in order (section headers left out). */
	static List<View> rowViews(HistoryActivity h) {
		ListView lv = (ListView) h.findViewById(R.id.listViewHistory);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < adapter(lv).getCount(); i++) {
			View v = adapter(lv).getView(i, null, lv);
			// Section header views have no tvOrderNum and are left out.
			if (v.findViewById(R.id.tvOrderNum) != null) {
				views.add(v);
			}
		}
		return views;
	}

	static List<String> rows(HistoryActivity h) {
		List<String> texts = new ArrayList<String>();
		for (View v : rowViews(h)) {
			texts.add(((TextView) v.findViewById(R.id.tvOrderNum)).getText().toString());
		}
		return texts;
	}

	static View row(HistoryActivity h, String orderNo) {
		for (View v : rowViews(h)) {
			// A prefix match, so a draft row, whose number text has a suffix after the bill
			// number, is still found by its number.
			if (((TextView) v.findViewById(R.id.tvOrderNum)).getText().toString().startsWith(orderNo)) {
				return v;
			}
		}
		// On a miss, the failure lists the rows that were there.
		throw new AssertionError(orderNo + " not in " + rows(h));
	}

	/** Taps a bill and opens the detail screen it asks for. */
	static SODetailActivity openDetail(HistoryActivity h, String orderNo) {
		row(h, orderNo).findViewById(R.id.itemLayoutAll).performClick();
		// The start is read from the application's shadow rather than from one activity's.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SODetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SODetailActivity.class, intent).setup().get();
	}

	/**
	 * Hands the detail screen's result back as a device does: only the top-level MainActivity gets results, under
	 * the id of its child that asked (the orders tab's group), which passes it to its top page.
	 */
	static void returnFromDetail(MainActivity main, Activity detail) {
		// The result code is whatever the finished detail screen set; no data intent goes with it.
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, "so"), ClassParameter.from(int.class, 222),
				ClassParameter.from(int.class, shadowOf(detail).getResultCode()),
				ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Goes from the cart tab group to ShoppingCartActivity and counts the data rows of its list.
	 */
	static int cartRows(MainActivity main) {
		ShoppingCartTabGroup cart = (ShoppingCartTabGroup) main.getLocalActivityManager().getActivity("cart");
		Activity sca = cart.getLocalActivityManager().getActivity("ShoppingCartActivity");
		return adapter((ListView) sca.findViewById(R.id.listview)).getCount();
	}

	@Test
	public void listsTheBillsOfEachTypeFollowingTheSetting() {
		main = openOrdersTab("0");
		HistoryActivity h = history(main);
		// Setting "0" lists two sale orders.
		assertEquals(2, rows(h).size());
		assertTrue(rows(h).contains("SEORD000002") && rows(h).contains("SEORD000003"));

		// btnStock switches to out-stock bills; waiting for a number only that list has shows the
		// switch has finished.
		h.findViewById(R.id.btnStock).performClick();
		StandIn.waitFor(() -> rows(h).contains("XOUT000002"));
		assertEquals(2, rows(h).size());
		assertTrue(rows(h).contains("XOUT000003"));
		// The row amount matches the detail screen's total checked below.
		assertEquals("¥33.60", ((TextView) row(h, "XOUT000003").findViewById(R.id.tvMoney)).getText().toString());
		SODetailActivity red = openDetail(h, "XOUT000003");
		StandIn.waitFor(() -> text(red, R.id.tvMoney).length() > 0);
		assertEquals("出库单", text(red, R.id.title));
		assertEquals("金额总计: 33.60", text(red, R.id.tvMoney));

		// "all bills" set on the more tab: coming back to the orders tab reloads
		KdAppCls.SetKeySharedPreferences(h, "historyListShowType", "1");
		KdAppCls.tabHost.setCurrentTabByTag("more");
		KdAppCls.tabHost.setCurrentTabByTag("so");
		// With "1", the out-stock list grows to 4 bills.
		StandIn.waitFor(() -> rows(h).size() == 4);
		assertTrue(rows(h).contains("XOUT000001") && rows(h).contains("XOUT000004"));
	}

	@Test
	public void loadsTheNextPageOnceTheNetworkIsBack() throws Exception {
		// Seven new orders push the all-bills list past one page of 10.
		CustomerTabActivityTest.submitOrders(7, "补货");
		main = openOrdersTab("1");
		HistoryActivity h = history(main);
		StandIn.waitFor(() -> rows(h).size() == 10);
		XListView list = (XListView) h.findViewById(R.id.listViewHistory);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		StandIn.outage(() -> {
			footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
			StandIn.waitFor(() -> h.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		CustomerTabActivityTest.submitOrders(7, "补货");
		footer.findViewById(zlib.widget.R.id.xlistview_footer_content).performClick();
		StandIn.waitFor(() -> rows(h).size() == 11);
	}

	@Test
	public void orderAgainPutsTheBillIntoTheCartAndItsSubmitAppearsInTheHistory() {
		main = openOrdersTab("0");
		HistoryActivity h = history(main);
		SODetailActivity detail = openDetail(h, "SEORD000003");
		StandIn.waitFor(() -> text(detail, R.id.tvCust).length() > 0);
		assertEquals("华联超市(朝阳店)", text(detail, R.id.tvCust));
		assertEquals(2, adapter((ListView) detail.findViewById(R.id.listview)).getCount());

		// bt_right on the detail screen orders the bill again: the screen finishes, and once its
		// result is returned, main switches to the cart with the bill's two lines.
		detail.findViewById(R.id.bt_right).performClick();
		assertTrue(detail.isFinishing());
		returnFromDetail(main, detail);
		assertEquals("cart", KdAppCls.tabHost.getCurrentTabTag());
		StandIn.waitFor(() -> cartRows(main) == 2);

		ShoppingCartTabGroup cart = (ShoppingCartTabGroup) main.getLocalActivityManager().getActivity("cart");
		// btn_salebill submits the cart, and the new order appears in the history with the same
		// customer.
		cart.getLocalActivityManager().getActivity("ShoppingCartActivity").findViewById(R.id.btn_salebill).performClick();
		StandIn.waitFor(() -> rows(h).contains("SEORD000005"));
		assertEquals("华联超市(朝阳店)", ((TextView) row(h, "SEORD000005").findViewById(R.id.tvCust)).getText().toString());
	}

	@Test
	public void aSavedDraftIsListedAndOpensFromTheLocalDatabase() {
		main = openOrdersTab("0");
		HistoryActivity h = history(main);
		SODetailActivity detail = openDetail(h, "SEORD000002");
		StandIn.waitFor(() -> text(detail, R.id.tvCust).length() > 0);
		// Same order-again path with the one-line bill.
		detail.findViewById(R.id.bt_right).performClick();
		returnFromDetail(main, detail);
		StandIn.waitFor(() -> cartRows(main) == 1);

		ShoppingCartTabGroup cart = (ShoppingCartTabGroup) main.getLocalActivityManager().getActivity("cart");
		// The cart's bt_right saves a draft instead of submitting; the draft is listed first,
		// marked by its suffix.
		cart.getLocalActivityManager().getActivity("ShoppingCartActivity").findViewById(R.id.bt_right).performClick();
		StandIn.waitFor(() -> rows(h).size() == 3);
		String draft = rows(h).get(0);
		assertTrue(draft, draft.endsWith(" (未提交)"));

		// after a restart the draft comes from the phone's database
		HistoryActivity restarted = history(openOrdersTab("0"));
		assertEquals(draft, rows(restarted).get(0));
		// The row amount equals the detail total below.
		assertEquals("¥141.60", ((TextView) rowViews(restarted).get(0).findViewById(R.id.tvMoney)).getText().toString());
		// Opened by the bill number before the space; the intent flags a temporary bill, and its
		// customer, line and total come back from the saved draft.
		SODetailActivity local = openDetail(restarted, draft.substring(0, draft.indexOf(' ')));
		Intent asked = local.getIntent();
		assertEquals(1, asked.getIntExtra("FIsTempBill", 0));
		assertEquals("物美便利(海淀店)", text(local, R.id.tvCust));
		assertEquals(1, adapter((ListView) local.findViewById(R.id.listview)).getCount());
		assertEquals("金额总计: 141.60", text(local, R.id.tvMoney));
	}
}
