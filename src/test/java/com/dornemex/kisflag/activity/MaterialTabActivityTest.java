/*
 * Drives the material detail screen through helpers inherited from MaterialScreens (openMaterial,
 * texts, rowView, started, returnResult, page) and checks what its two child tabs show: tab "0", a
 * MaterialStoreActivity, lists stock rows by warehouse, and tab "1", a SellActivity, lists sell
 * prices for the chosen price policy. Each test opens a material by name and reaches a child
 * activity through the detail's LocalActivityManager. It then waits with StandIn.waitFor or
 * waitForRequests until the asynchronous answers have filled a list, and only then asserts. Some
 * tests first change shared state, such as KdAppCls.LoginSession or a preference, so that state
 * has to be set before the screen opens.
 */
package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 16: a material's detail, its stock by warehouse and its sell prices by price policy. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTabActivityTest extends MaterialScreens {

	@Test
	public void showsStockByWarehouseAndThePricesOfTheChosenPolicy() {
		MaterialTabActivity detail = openMaterial("矿泉水550ml");
		assertEquals("矿泉水550ml", ((TextView) detail.findViewById(R.id.title)).getText().toString());

		// Tab "0" exists as soon as the detail screen is open, so it can be fetched before any
		// tap; tab "1" is only fetched after rlayoutSell has been clicked.
		MaterialStoreActivity store = (MaterialStoreActivity) detail.getLocalActivityManager().getActivity("0");
		ListView stock = (ListView) store.findViewById(R.id.listViewWarehouse);
		// Waits until the adapter holds six rows; the section texts then name three warehouses, so
		// the row count is more than the number of warehouses.
		StandIn.waitFor(() -> stock.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList("总仓", "北京分仓", "河北分仓"), texts(stock, R.id.txt_section));
		assertEquals("库存总量: 3600", ((TextView) store.findViewById(R.id.material_stock)).getText().toString());

		detail.findViewById(R.id.rlayoutSell).performClick();
		SellActivity sell = (SellActivity) detail.getLocalActivityManager().getActivity("1");
		// a tap before the policies have come opens nothing
		sell.findViewById(R.id.pricepolicy).performClick();
		ListView prices = (ListView) sell.findViewById(R.id.listview);
		// The price list fills asynchronously; waiting until some itemvalue text exists keeps the
		// assertion off an empty list.
		StandIn.waitFor(() -> !texts(prices, R.id.itemvalue).isEmpty());
		assertEquals(Arrays.asList("华联超市(朝阳店)", "物美便利(海淀店)"), texts(prices, R.id.itemvalue));

		// Enter in a search box searches by what it holds
		TextView customer = (TextView) sell.findViewById(R.id.params);
		customer.setText("华联");
		customer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Lets the search request finish before the list is read again; only the customer matching
		// 华联 is left.
		StandIn.waitForRequests();
		assertEquals(Arrays.asList("华联超市(朝阳店)"), texts(prices, R.id.itemvalue));

		sell.findViewById(R.id.pricepolicy).performClick();
		PricePolicyActivity policies = started(PricePolicyActivity.class);
		ListView choices = (ListView) policies.findViewById(R.id.listview);
		// Position 1 is the second policy in the picker; returnResult hands the choice back, after
		// which the price tab reloads.
		choices.performItemClick(rowView(choices, 1), 1, 0);
		returnResult(policies);

		// Waits for the reload under the new policy, where rows name customer categories instead
		// of customers.
		StandIn.waitFor(() -> texts(prices, R.id.itemvalue).contains("批发客户"));
		assertEquals("客户类别价格政策", ((TextView) sell.findViewById(R.id.pricepolicy)).getText().toString());
		assertEquals(Arrays.asList("批发客户", "零售客户"), texts(prices, R.id.itemvalue));
		// The category prices for this bottle are 1.35 and 1.5 per bottle.
		assertEquals(Arrays.asList("1.35元 / 瓶", "1.5元 / 瓶"), texts(prices, R.id.newPrice));

		// the choice is kept: the next material's prices come by the same policy
		detail.findViewById(R.id.back).performClick();
		MaterialTabActivity tea = openMaterial("绿茶500ml");
		tea.findViewById(R.id.rlayoutSell).performClick();
		SellActivity teaSell = (SellActivity) tea.getLocalActivityManager().getActivity("1");
		ListView teaPrices = (ListView) teaSell.findViewById(R.id.listview);
		StandIn.waitFor(() -> !texts(teaPrices, R.id.itemvalue).isEmpty());
		assertEquals("客户类别价格政策", ((TextView) teaSell.findViewById(R.id.pricepolicy)).getText().toString());
		// This is another material under the same kept policy, so its own category prices of 2.7
		// and 2.95 show that prices were fetched again and not reused.
		assertEquals(Arrays.asList("2.7元 / 瓶", "2.95元 / 瓶"), texts(teaPrices, R.id.newPrice));
	}

	@Test
	public void aPriceRowOpensItsDetailRows() {
		MaterialTabActivity detail = openMaterial("矿泉水550ml");
		detail.findViewById(R.id.rlayoutSell).performClick();
		SellActivity sell = (SellActivity) detail.getLocalActivityManager().getActivity("1");
		ListView prices = (ListView) sell.findViewById(R.id.listview);
		StandIn.waitFor(() -> !texts(prices, R.id.itemvalue).isEmpty());
		// ListView positions count header views, so the first data row sits after them;
		// getHeaderViewsCount gives that offset, which is 0 when there is no header.
		int first = prices.getHeaderViewsCount();
		prices.performItemClick(rowView(prices, first), first, prices.getAdapter().getItemId(first));

		SellDetailActivity priceDetail = started(SellDetailActivity.class);
		ListView rows = (ListView) priceDetail.findViewById(R.id.listview);
		StandIn.waitFor(() -> !texts(rows, R.id.price).isEmpty());
		assertEquals("客户: 华联超市(朝阳店)", ((TextView) priceDetail.findViewById(R.id.item)).getText().toString());
		// The first customer's rows hold two bottle prices and one case price, each shown as a
		// tax-included unit price.
		assertEquals(Arrays.asList("报价: 1.3元 / 瓶(含税单价)", "报价: 1.4元 / 瓶(含税单价)", "报价: 32.0元 / 箱(含税单价)"),
				texts(rows, R.id.price));
		assertEquals("有效期: 2026-06-01 到 2099-12-31", texts(rows, R.id.date).get(0));
	}

	/** A refused policy list (the session timed out) leaves no loading view over the price tab. */
	@Test
	public void aRefusedPolicyListHidesTheLoadingView() {
		MaterialTabActivity detail = openMaterial("矿泉水550ml");
		// Lets the detail screen's own requests finish with the valid session, so that only the
		// price tab's requests see the expired one.
		StandIn.waitForRequests();
		KdAppCls.LoginSession = "expired";
		detail.findViewById(R.id.rlayoutSell).performClick();
		SellActivity sell = (SellActivity) detail.getLocalActivityManager().getActivity("1");
		StandIn.waitForRequests();
		// The refused request shows an alert, and the loading view must be GONE rather than left
		// over the tab behind it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.GONE, sell.findViewById(R.id.loading).getVisibility());
	}

	/** From the stock tab a sale order takes the chosen stock row's auxiliary property. */
	@Test
	public void addsToASaleOrderWithTheChosenStockRowsProperty() {
		MaterialTabActivity detail = openMaterial("保温杯");
		MaterialStoreActivity store = (MaterialStoreActivity) detail.getLocalActivityManager().getActivity("0");
		ListView stock = (ListView) store.findViewById(R.id.listViewWarehouse);
		StandIn.waitFor(() -> stock.getAdapter().getCount() == 5);
		// 总仓: 红色, 蓝色; 北京分仓: 白色
		View white = rowView(stock, 4);
		assertEquals("辅助属性：白色", ((TextView) white.findViewById(R.id.text3)).getText().toString());
		// Clicking ly1 marks this stock row as chosen; btnAddbill then carries its auxiliary
		// property into the sale-order page.
		white.findViewById(R.id.ly1).performClick();
		store.findViewById(R.id.btnAddbill).performClick();
		// The add page opens asynchronously under the name MaterialAddToSOActivity, and page
		// returns null until it exists.
		StandIn.waitFor(() -> page("MaterialAddToSOActivity") != null);

		MaterialAddToCart add = (MaterialAddToCart) page("MaterialAddToSOActivity");
		assertEquals("订单", ((TextView) add.findViewById(R.id.title)).getText().toString());
		assertEquals("白色", ((TextView) add.findViewById(R.id.otherProperty)).getText().toString().trim());
	}

	/** From the price tab: no out-stock bill for a shelf-life material, a sale order is fine. */
	@Test
	public void thePriceTabRefusesAShelfLifeMaterialToAnOutStockBillButAddsItToASaleOrder() {
		MaterialTabActivity detail = openMaterial("薯片原味");
		detail.findViewById(R.id.rlayoutSell).performClick();
		SellActivity sell = (SellActivity) detail.getLocalActivityManager().getActivity("1");
		sell.findViewById(R.id.btnAddstock).performClick();
		// Idles the main looper so the toast posted by the click is shown before it is read; no
		// add page may have opened.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("此物料已启用 保质期 管理,不能在手机端加入出库单", ShadowToast.getTextOfLatestToast());
		assertNull(page("MaterialAddToSOActivity"));

		sell.findViewById(R.id.btnAddbill).performClick();
		StandIn.waitFor(() -> page("MaterialAddToSOActivity") != null);
		MaterialAddToCart add = (MaterialAddToCart) page("MaterialAddToSOActivity");
		assertEquals("订单", ((TextView) add.findViewById(R.id.title)).getText().toString());
		// The sale-order page takes the material's unit, 袋 here.
		assertEquals("袋", ((TextView) add.findViewById(R.id.btnUnit)).getText().toString().trim());
	}

	/** With the stock list set to the store unit, a row adds the store-unit quantity. */
	@Test
	public void stockRowsShowTheStoreUnitWhenChosen() {
		// The preference is written before the material opens because the stock tab reads it while
		// building its rows; "1" selects the store unit.
		list.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("stockListShowUnit", "1").commit();
		MaterialTabActivity detail = openMaterial("矿泉水550ml");
		MaterialStoreActivity store = (MaterialStoreActivity) detail.getLocalActivityManager().getActivity("0");
		ListView stock = (ListView) store.findViewById(R.id.listViewWarehouse);
		StandIn.waitFor(() -> stock.getAdapter().getCount() == 6);
		// The first row shows 2400 bottles also as 100 cases, which is 24 bottles per case.
		assertEquals("数量：2400瓶  |  100箱", texts(stock, R.id.text2).get(0));
	}
}
