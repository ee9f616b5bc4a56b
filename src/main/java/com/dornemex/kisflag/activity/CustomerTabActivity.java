/*
 * Shows one customer's pages as tabs of an ActivityGroup; each tab starts its own activity through
 * the group's local activity manager with this screen's extras. The tab widget is hidden, so
 * clicks on the header layouts in rlayoutIds call selectTab. selectTab switches the page and
 * restyles the matching label in tvTabs, and both arrays are in tab order 0 to 3. A logout
 * receiver is registered on create and unregistered on destroy.
 */
package com.dornemex.kisflag.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.data.entity.Customer;

/**
 * 客户详情: the customer's sale orders, out-stock bills, receivables and trade records as tabs of
 * an ActivityGroup. The tab widget is hidden, so the header labels switch between the pages.
 */
public class CustomerTabActivity extends ActivityGroup implements View.OnClickListener{
	private TabHost tabHost;
	private LogoutReceiver logoutReceiver;
	private TextView[] tvTabs;
	/**
	 * Index i here must match tab i and tvTabs[i].
	 */
	private int[] rlayoutIds = { R.id.rlayoutOrderBill, R.id.rlayoutStock, R.id.rlayoutMoney, R.id.rlayoutTrade };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabhost_top);

		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();

		// The launching intent must carry a "Customer" extra; its name becomes the title.
		Customer c = (Customer) getIntent().getSerializableExtra("Customer");
		((TextView)findViewById(R.id.title)).setText(c.getCustomerName());

		Button bt_back = (Button)findViewById(R.id.back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(this);

		tvTabs = new TextView[] { (TextView)findViewById(R.id.tvOrderBill), (TextView)findViewById(R.id.tvStock),
				(TextView)findViewById(R.id.tvMoney), (TextView)findViewById(R.id.tvTrade) };
		for (int id : rlayoutIds) {
			findViewById(id).setOnClickListener(this);
		}

		createTabs();
		// Must follow createTabs, which sets tabHost.
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		// A header layout's position in rlayoutIds is the tab index it opens.
		for (int i = 0; i < rlayoutIds.length; i++) {
			if (v.getId() == rlayoutIds[i]) {
				selectTab(i);
			}
		}
	}

	/**
	 * Shows tab index and highlights its label the way MaterialTabActivity does.
	 */
	private void selectTab(int index) {
		tabHost.setCurrentTab(index);
		for (int i = 0; i < tvTabs.length; i++) {
			// The selected label gets white text on the tab_icon2 background; the others get grey
			// text with no background.
			tvTabs[i].setTextColor(i == index ? Color.argb(0xff, 0xff, 0xff, 0xff) : Color.argb(0xff, 0x53, 0x53, 0x53));
			tvTabs[i].setBackgroundResource(i == index ? R.drawable.tab_icon2 : 0);
		}
	}

	private void createTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup with the local activity manager is needed before tabs whose content is an intent
		// can be added.
		tabHost.setup(this.getLocalActivityManager());

		addTab("0", R.string.so, SOListActivity.class);
		addTab("1", R.string.shipments, OutStockListActivity.class);
		addTab("2", R.string.ar, ArSearchActivity.class);
		addTab("3", R.string.trade_record, TradeRecordActivity.class);

		// The widget is hidden; the labels in tabcustbg switch the tabs.
		tabHost.getTabWidget().setVisibility(View.GONE);
	}

	/** Each page gets this screen's extras, the "Customer" among them; tab_top is its label. */
	private void addTab(String tag, int name_id, Class<?> cls) {
		Intent intent = new Intent().setClass(this, cls).putExtras(getIntent().getExtras());
		View tabView = getLayoutInflater().inflate(R.layout.tab_top, null);
		((TextView) tabView.findViewById(R.id.tab_name)).setText(name_id);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView).setContent(intent));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
}
