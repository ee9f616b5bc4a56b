/*
 * Hosts the app's five bottom tabs and keeps a few shared values current. On create it registers
 * the logout receiver, runs `UpdateApp.checkVersionNoDlg`, builds the tabs and asks the server for
 * its system time, whose reply or failure fills `KdAppCls.ServerDate`. While the screen is
 * resumed, `FeedBackUpdateService` runs and two broadcast receivers listen: one switches to the
 * goods tab or hides the cart badge, the other shows or hides the update marker on the last tab. A
 * handler calls `getRights` every 30 seconds until the activity is destroyed.
 */
package com.dornemex.kisflag.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dornemex.emp.shell.ui.ShellAppHomeActivity;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.service.FeedBackUpdateService;

import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;

public class MainActivity extends TabActivity implements KDHttpRequest.KDHttpRequestLinstener {

	private int total = 0;

	/**
	 * Badge on the cart tab, looked up only while the third tab is built; `receiver` uses it, so
	 * `createTabs` must run before `onResume` registers that receiver.
	 */
	private TextView tv_number;

	/**
	 * Update marker on the fifth tab, set in `createTabView` and shown or hidden by
	 * `updateReceiver`.
	 */
	private View img_update;

	private HttpUtil hu;

	/***
	 * 注销广播接收器
	 */
	private LogoutReceiver logoutReceiver;

	private UpdateApp update;

	/**
	 * Runs the rights poll; `onDestroy` clears every pending callback on it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_bottom);
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();
		// 升级
		try {
			update = new UpdateApp(this);
			update.checkVersionNoDlg();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The poll started here uses `hu`, which is created just below; this works because the
		// first run waits 30 s.
		createTabs();
		// first--searchSystemTime
		hu = new HttpUtil(this);

		hu.setLinstener(this);
		// The answer arrives in `onRequsetSuccess`, `onRequsetFailed` or `onRequsetError` under
		// `GetSystemTime_FLAG`.
		hu.GetSystemTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShellAppHomeActivity.checkInstructions(this);
		// Started here and stopped in `onPause`, so the service and both receivers are active only
		// while this screen is resumed. Registration and unregistration must stay paired, because
		// unregistering a receiver that is not registered throws `IllegalArgumentException`.
		this.startService(new Intent(this, FeedBackUpdateService.class));
		registerReceiver();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.stopService(new Intent(this, FeedBackUpdateService.class));
		unRegisterReceiver();
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(logoutReceiver);
		super.onDestroy();
		update.onDestroy();
		// Passing null removes all pending posts, which ends the 30 s rights loop.
		handler.removeCallbacksAndMessages(null);
	}

	private void createTabs() {
		final TabHost tabHost = getTabHost();
		// Stored in a static field so that code outside this activity can reach the tab host.
		KdAppCls.tabHost = tabHost;
		// 客户
		Intent intent = new Intent().setClass(this, CustomerListActivity.class);
		// Tabs get indices 0 to 4 in the order they are added: customer, material, cart, orders,
		// more. `receiver` relies on material being index 1. The number given to `createTabView`
		// is 1-based; 3 and 5 pick the badge and update views.
		tabHost.addTab(tabHost.newTabSpec("customer").setIndicator(createTabView(R.drawable.icon_customer, 1))
				.setContent(intent));
		// 商品
		intent = new Intent().setClass(this, MaterialTabGroup.class);
		tabHost.addTab(tabHost.newTabSpec("material").setIndicator(createTabView(R.drawable.icon_product, 2))
				.setContent(intent));
		// 购物车
		intent = new Intent().setClass(this, ShoppingCartTabGroup.class);
		tabHost.addTab(tabHost.newTabSpec("cart").setIndicator(createTabView(R.drawable.icon_cart, 3)).setContent(intent));
		// 订单
		intent = new Intent().setClass(this, SOHistoryTabGroup.class);
		tabHost.addTab(tabHost.newTabSpec("so").setIndicator(createTabView(R.drawable.icon_so, 4)).setContent(intent));
		// 设置
		intent = new Intent().setClass(this, SettingActivity.class);
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator(createTabView(R.drawable.icon_more, 5))
				.setContent(intent));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// When the material tab is entered, the current activity is that tab's group, and
				// it is popped back to `MaterialTabActivity`.
				if (tabId.equals("material")) {
					// 设置商品本地商品返回到第一界面
					MaterialTabGroup mtg = (MaterialTabGroup) getCurrentActivity();
					if (mtg != null) {
						mtg.popSome("MaterialTabActivity");
					}
				}
			}
		});

		startRightsPoll();
	}

	private void startRightsPoll() {
		// Re-posts itself, so getRights repeats every 30 s (30 * 1000 ms) after the first delay,
		// until onDestroy removes it.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Log.d("taskkkkk", "taskkkkk");
				hu.getRights();
				handler.postDelayed(this, 30 * 1000);
			}
		};
		handler.postDelayed(runnable, 30 * 1000);
	}

	private View createTabView(int resid, int num) {
		RelativeLayout tabView = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_bottom, null);
		tabView.setBackgroundResource(resid);
		if (num == 3) {
			tv_number = (TextView) tabView.findViewById(R.id.tv_number);
			tv_number.setVisibility(View.GONE);
		}
		if (num == 5) {
			img_update = tabView.findViewById(R.id.img_update);
		}
		return tabView;
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter("com.dornemex.scm.so.operator");
		registerReceiver(receiver, intentFilter);
		registerReceiver(updateReceiver, new IntentFilter("com.dornemex.service.feedbackupdateservice"));
	}

	private void unRegisterReceiver() {
		unregisterReceiver(receiver);
		unregisterReceiver(updateReceiver);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// `SO_SELECT_MATERIAL` jumps to the material tab (index 1). Any other value, including
			// -1 when the extra is missing, hides the cart badge.
			if (intent.getAction().equals("com.dornemex.scm.so.operator")) {
				int msg = intent.getIntExtra("msg", -1);
				if (msg == Const.SO_SELECT_MATERIAL) {
					getTabHost().setCurrentTab(1);
				} else {
					tv_number.setVisibility(View.GONE);
				}
			}
		}
	};

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dornemex.service.feedbackupdateservice".equals(action)) {
				// A missing extra reads as false and hides the marker.
				boolean needUpdate = intent.getBooleanExtra("isNeedUpdate", false);
				if (needUpdate) {
					img_update.setVisibility(View.VISIBLE);
				} else {
					img_update.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		// Replies to other requests on the same `HttpUtil`, such as the rights poll, are ignored
		// here.
		if (request.getFlag() != HttpUtil.GetSystemTime_FLAG) return;

		String strMsg = request.getResponseString();
		strMsg = HttpUtil.DealJsonStr(strMsg);

		try {
			JSONObject jsonObj = new JSONObject(strMsg);
			// Throws `JSONException` when `Message` is absent, which falls back to the device date
			// below.
			String strDate = jsonObj.getString("Message");
			// Only the first 10 characters of Message are kept. A shorter value, or a reply that
			// cannot be read, falls back to the device date.
			if (strDate.length() >= 10) {
				KdAppCls.ServerDate = strDate.substring(0, 10);
			} else {
				// default date;
				KdAppCls.ServerDate = Utility.nowDateString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			KdAppCls.ServerDate = Utility.nowDateString();
		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		if (request.getFlag() != HttpUtil.GetSystemTime_FLAG) return;
		// default date;
		KdAppCls.ServerDate = Utility.nowDateString();
	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		if (request.getFlag() != HttpUtil.GetSystemTime_FLAG) return;
		// default date;
		KdAppCls.ServerDate = Utility.nowDateString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("requestCode", requestCode + "hong");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
