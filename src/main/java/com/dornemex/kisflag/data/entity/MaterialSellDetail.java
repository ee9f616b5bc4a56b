/*
 * Holds one price line of a material: unit, price type, price, currency, quantity range, validity
 * dates and auxiliary property name. valueOf parses these from JSON into public fields. All keys
 * are optional, so valueOf never throws.
 */
package com.dornemex.kisflag.data.entity;

import org.json.JSONObject;

public class MaterialSellDetail {

	public String unit;			// 产品单位
	public String priceType;
	public float price;			// 价格
	public String currency;		// 币别
	public int currencyID;
	/**
	 * qtyFrom and qtyTo are taken as given and narrowed to float; an absent key gives NaN.
	 */
	public float qtyFrom;		// 开始数量
	public float qtyTo;			// 结束数量
	public String effectDate;	// 有效日期
	public String expireDate;	// 截止日期
	public String AuxPropName;  // 辅助属性名称
	public static MaterialSellDetail valueOf(JSONObject jo) {
		MaterialSellDetail msd = new MaterialSellDetail();
		
		msd.unit = jo.optString("Unit");
		msd.priceType = jo.optString("PriceType");
		msd.price = (float) jo.optDouble("Price");
		msd.currencyID = jo.optInt("CurrencyID");
		// As in MaterialSell, currency id 1 is labelled "元", and any other id, including 0 when
		// absent, uses the Currency text.
		if (msd.currencyID == 1) {
			msd.currency = "元";
		} else {
			msd.currency = jo.optString("Currency");
		}
		msd.qtyFrom = (float) jo.optDouble("QtyFrom");
		msd.qtyTo = (float) jo.optDouble("QtyTo");
		// Dates are kept as the raw JSON strings and are not parsed; an absent key gives an empty
		// string.
		msd.effectDate = jo.optString("EffectDate");
		msd.expireDate = jo.optString("ExpireDate");
		msd.AuxPropName = jo.optString("AuxPropName");

		return msd;
	}
	
}
