/*
 * Settings screen with three two-way choices, each stored as "0" or "1" through KdAppCls: the bill
 * list display type under historyListShowType, the order list unit under stockListShowUnit and the
 * secondary unit calculation under SecUnitCalcType. initView marks the stored choice of each pair.
 * BtnClick handles all six rows, marks the tapped row and stores its value on the tap itself. Each
 * pair acts like a radio group: both icons are cleared, then one is selected.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.kisflag.R;

/**
 * 系统设置页面
 * 
 */
public class SystemSetActivity extends Activity {
	/**
	 * The six row layouts and their icons come in pairs; the first row of each pair stands for "0"
	 * and the second for "1".
	 */
	private LinearLayout layoutMobileBill;
	private ImageView layoutMobileBillImg;

	private LinearLayout layoutAllBill;
	private ImageView layoutAllBillImg;
	// 销售下单列表显示单位
	private LinearLayout layoutSaleUnit;
	private ImageView layoutSaleUnitImg;

	private LinearLayout layoutStockUnit;
	private ImageView layoutStockUnitImg;

	/*************** 多单位 ******************/
	private LinearLayout layoutKeepRate;
	private ImageView layoutKeepRateImg;

	private LinearLayout layoutKeepSecNum;
	private ImageView layoutKeepSecNumImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemset);
		initView();
	}

	private void initView() {

		((TextView) findViewById(R.id.title)).setText("系统设置");
		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layoutMobileBillImg = (ImageView) findViewById(R.id.layoutMobileBillImg);
		layoutAllBillImg = (ImageView) findViewById(R.id.layoutAllBillImg);
		layoutSaleUnitImg = (ImageView) findViewById(R.id.layoutSaleUnitImg);
		layoutStockUnitImg = (ImageView) findViewById(R.id.layoutStockUnitImg);
		layoutKeepRateImg = (ImageView) findViewById(R.id.layoutKeepRateImg);
		layoutKeepSecNumImg = (ImageView) findViewById(R.id.layoutKeepSecNumImg);

		// 按钮
		layoutMobileBill = (LinearLayout) findViewById(R.id.layoutMobileBill);
		// A separate BtnClick instance is made for each row, but the class holds no state, so any
		// instance handles any row.
		layoutMobileBill.setOnClickListener(new BtnClick());

		layoutAllBill = (LinearLayout) findViewById(R.id.layoutAllBill);
		layoutAllBill.setOnClickListener(new BtnClick());

		layoutSaleUnit = (LinearLayout) findViewById(R.id.layoutSaleUnit);
		layoutSaleUnit.setOnClickListener(new BtnClick());

		layoutStockUnit = (LinearLayout) findViewById(R.id.layoutStockUnit);
		layoutStockUnit.setOnClickListener(new BtnClick());

		layoutKeepRate = (LinearLayout) findViewById(R.id.layoutKeepRate);
		layoutKeepRate.setOnClickListener(new BtnClick());

		layoutKeepSecNum = (LinearLayout) findViewById(R.id.layoutKeepSecNum);
		layoutKeepSecNum.setOnClickListener(new BtnClick());

		// 单据列表显示类型
		layoutMobileBillImg.setImageResource(R.drawable.row_unselect);
		layoutAllBillImg.setImageResource(R.drawable.row_unselect);
		// 下单列表显示单位
		layoutSaleUnitImg.setImageResource(R.drawable.row_unselect);
		layoutStockUnitImg.setImageResource(R.drawable.row_unselect);
		// 辅助单位折算方式
		layoutKeepRateImg.setImageResource(R.drawable.row_unselect);
		layoutKeepSecNumImg.setImageResource(R.drawable.row_unselect);

		// 单据列表显示
		String ErpListViewShowType = KdAppCls.GetKeySharedPreferences(this,
				"historyListShowType");
		// Only "0" selects the first row; any other stored value selects the second.
		if (ErpListViewShowType.equals("0")) {
			layoutMobileBillImg.setImageResource(R.drawable.row_select);
		} else {
			layoutAllBillImg.setImageResource(R.drawable.row_select);
		}

		// 下单列表显示单位
		String showUnit = KdAppCls.GetKeySharedPreferences(this,
				"stockListShowUnit");
		// Same rule: "0" marks the sale-unit row, and anything else marks the stock-unit row.
		if (showUnit.equals("0")) {
			layoutSaleUnitImg.setImageResource(R.drawable.row_select);
		} else {
			layoutStockUnitImg.setImageResource(R.drawable.row_select);
		}

		// 辅助单位折算方式
		String SecUnitCalcType = KdAppCls.GetKeySharedPreferences(this,
				"SecUnitCalcType");
		// "0" marks the rate row; any other value marks the secondary-number row.
		if (SecUnitCalcType.equals("0")) {
			layoutKeepRateImg.setImageResource(R.drawable.row_select);
		} else {
			layoutKeepSecNumImg.setImageResource(R.drawable.row_select);
		}
	}

	public class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Each case clears both icons of its pair before selecting its own, so exactly one
			// icon in that pair stays marked. The other two pairs are left as they are.
			switch (v.getId()) {
			case R.id.layoutMobileBill:
				layoutMobileBillImg.setImageResource(R.drawable.row_unselect);
				layoutAllBillImg.setImageResource(R.drawable.row_unselect);

				layoutMobileBillImg.setImageResource(R.drawable.row_select);

				// Written on every tap, even when this row was already selected.
				KdAppCls.SetKeySharedPreferences(SystemSetActivity.this,
						"historyListShowType", "0");
				break;
			case R.id.layoutAllBill:

				layoutMobileBillImg.setImageResource(R.drawable.row_unselect);
				layoutAllBillImg.setImageResource(R.drawable.row_unselect);

				layoutAllBillImg.setImageResource(R.drawable.row_select);

				KdAppCls.SetKeySharedPreferences(SystemSetActivity.this,
						"historyListShowType", "1");
				break;
			case R.id.layoutSaleUnit:
				layoutSaleUnitImg.setImageResource(R.drawable.row_unselect);
				layoutStockUnitImg.setImageResource(R.drawable.row_unselect);
				layoutSaleUnitImg.setImageResource(R.drawable.row_select);

				KdAppCls.SetKeySharedPreferences(SystemSetActivity.this,
						"stockListShowUnit", "0");
				break;
			case R.id.layoutStockUnit:

				layoutSaleUnitImg.setImageResource(R.drawable.row_unselect);
				layoutStockUnitImg.setImageResource(R.drawable.row_unselect);

				layoutStockUnitImg.setImageResource(R.drawable.row_select);

				KdAppCls.SetKeySharedPreferences(SystemSetActivity.this,
						"stockListShowUnit", "1");
				break;
			// 辅助单位折算方式
			case R.id.layoutKeepRate:
				layoutKeepRateImg.setImageResource(R.drawable.row_unselect);
				layoutKeepSecNumImg.setImageResource(R.drawable.row_unselect);

				layoutKeepRateImg.setImageResource(R.drawable.row_select);

				KdAppCls.SetKeySharedPreferences(SystemSetActivity.this,
						"SecUnitCalcType", "0");
				break;
			case R.id.layoutKeepSecNum:

				layoutKeepRateImg.setImageResource(R.drawable.row_unselect);
				layoutKeepSecNumImg.setImageResource(R.drawable.row_unselect);

				layoutKeepSecNumImg.setImageResource(R.drawable.row_select);

				KdAppCls.SetKeySharedPreferences(SystemSetActivity.this,
						"SecUnitCalcType", "1");
				break;
			}
		}
	}
}
