package com.dornemex.kisflag.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.StandIn;
import com.dornemex.kisflag.common.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 16: a material's detail, its stock by warehouse and its sell prices by price policy. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTabActivityTest extends MaterialScreens {

	@Test
	public void showsStockByWarehouseAndThePricesOfTheChosenPolicy() {
		MaterialTabActivity detail = openMaterial("矿泉水550ml");
		assertEquals("矿泉水550ml", ((TextView) detail.findViewById(R.id.title)).getText().toString());

		MaterialStoreActivity store = (MaterialStoreActivity) detail.getLocalActivityManager().getActivity("0");
		ListView stock = (ListView) store.findViewById(R.id.listViewWarehouse);
		StandIn.waitFor(() -> stock.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList("总仓", "北京分仓", "河北分仓"), texts(stock, R.id.txt_section));
		assertEquals("库存总量: 3600", ((TextView) store.findViewById(R.id.material_stock)).getText().toString());

		detail.findViewById(R.id.rlayoutSell).performClick();
		SellActivity sell = (SellActivity) detail.getLocalActivityManager().getActivity("1");
		ListView prices = (ListView) sell.findViewById(R.id.listview);
		StandIn.waitFor(() -> !texts(prices, R.id.itemvalue).isEmpty());
		assertEquals(Arrays.asList("华联超市(朝阳店)", "物美便利(海淀店)"), texts(prices, R.id.itemvalue));

		sell.findViewById(R.id.pricepolicy).performClick();
		PricePolicyActivity policies = started(PricePolicyActivity.class);
		ListView choices = (ListView) policies.findViewById(R.id.listview);
		choices.performItemClick(rowView(choices, 1), 1, 0);
		returnResult(policies);

		StandIn.waitFor(() -> texts(prices, R.id.itemvalue).contains("批发客户"));
		assertEquals("客户类别价格政策", ((TextView) sell.findViewById(R.id.pricepolicy)).getText().toString());
		assertEquals(Arrays.asList("批发客户", "零售客户"), texts(prices, R.id.itemvalue));
		assertEquals(Arrays.asList("1.35元 / 瓶", "1.5元 / 瓶"), texts(prices, R.id.newPrice));
	}

	/** With the stock list set to the store unit, a row adds the store-unit quantity. */
	@Test
	public void stockRowsShowTheStoreUnitWhenChosen() {
		list.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("stockListShowUnit", "1").commit();
		MaterialTabActivity detail = openMaterial("矿泉水550ml");
		MaterialStoreActivity store = (MaterialStoreActivity) detail.getLocalActivityManager().getActivity("0");
		ListView stock = (ListView) store.findViewById(R.id.listViewWarehouse);
		StandIn.waitFor(() -> stock.getAdapter().getCount() == 6);
		assertEquals("数量：2400瓶  |  100箱", texts(stock, R.id.text2).get(0));
	}
}
