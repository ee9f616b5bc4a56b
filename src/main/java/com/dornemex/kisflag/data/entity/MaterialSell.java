/*
 * Holds one sale price record for a material, filled into public fields from a JSON object by
 * valueOf. Every key is optional, so parsing never fails: strings default to empty, CurrencyID to
 * 0 and NewPrice to NaN.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MaterialSell implements Serializable{

	private static final long serialVersionUID = 8154979112189024902L;
	
	public String itemNo;
	public String itemName;
	public String materialNo;
	public String materialName;
	public String unit;
	public String model;
	/**
	 * Stored as float, so the JSON double loses precision; an absent NewPrice gives NaN.
	 */
	public float newPrice;
	public String currency;
	public int currencyID;
	
	public static MaterialSell valueOf(JSONObject jo) {
		MaterialSell ms = new MaterialSell();

		ms.itemNo = jo.optString("ItemNo");
		ms.itemName = jo.optString("ItemName");
		ms.materialNo = jo.optString("MaterialNo");
		ms.materialName = jo.optString("MaterialName");
		ms.unit = jo.optString("Unit");
		ms.model = jo.optString("Model");
		ms.newPrice = (float) jo.optDouble("NewPrice");
		ms.currencyID = jo.optInt("CurrencyID");
		// Currency id 1 gets the fixed label "元" whatever the Currency key holds; any other id,
		// including 0 from a missing key, takes the Currency text from the JSON.
		if (ms.currencyID == 1) {
			ms.currency = "元";
		} else {
			ms.currency = jo.optString("Currency");
		}
		return ms;
	}
}
