package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.data.entity.Customer;

@RunWith(RobolectricTestRunner.class)
public class CustomerTabActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.login("admin", "123456");
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	private static ListAdapter rows(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String text(Activity a, int listId, int row, int id) {
		View v = rows(a, listId).getView(row, null, (ListView) a.findViewById(listId));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsShowTheTappedCustomersOrdersBillsReceivablesAndTradeRecords() {
		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		StandIn.waitFor(() -> rows(list, R.id.listViewCustomer).getCount() == 10);
		ListView lv = (ListView) list.findViewById(R.id.listViewCustomer);
		lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1001, started.requestCode);
		assertEquals(1, ((Customer) started.intent.getSerializableExtra("Customer")).getCustomerID());

		CustomerTabActivity tabs = Robolectric.buildActivity(CustomerTabActivity.class, started.intent).setup().get();
		assertEquals("华联超市(朝阳店)", text(tabs, R.id.title));

		Activity so = tabs.getCurrentActivity();
		assertTrue(so instanceof SOListActivity);
		assertEquals(tabs, so.getParent());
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
		assertEquals("总计\n8400.00", text(ar, R.id.total));
		assertEquals("¥2500.00(29.76%)", text(ar, R.id.tvMoney1));
		assertEquals("¥5000.00(59.52%)", text(ar, R.id.tvMoney2));
		assertEquals("¥900.00(10.71%)", text(ar, R.id.tvMoney3));

		tabs.findViewById(R.id.rlayoutTrade).performClick();
		Activity trade = tabs.getCurrentActivity();
		assertTrue(trade instanceof TradeRecordActivity);
		StandIn.waitFor(() -> rows(trade, R.id.listView).getCount() == 11);
		assertEquals("01月", text(trade, R.id.listView, 0, R.id.tv_first));
		assertEquals("¥ 2400.00", text(trade, R.id.listView, 0, R.id.tv_second));

		tabs.findViewById(R.id.back).performClick();
		assertTrue(tabs.isFinishing());
	}
}
