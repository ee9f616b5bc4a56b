/*
 * Holds one purchase price tier parsed from JSON; valueOf never throws on missing keys and narrows
 * the numbers to float.
 */
package com.dornemex.kisflag.data.entity;

import org.json.JSONObject;

public class MaterialBuyDetail {

    public String unit;
    public String priceType;
    public float  price;
    public int    currencyID;
    public String currency;
    public float  discount;
    public float  qtyFrom;
    public float  qtyTo;

    public String effectDate;
    public String expireDate;
    
    public MaterialBuyDetail() {}

    public static MaterialBuyDetail valueOf(JSONObject jo) {
        MaterialBuyDetail mbd = new MaterialBuyDetail();

        mbd.unit = jo.optString("Unit");
        mbd.priceType = jo.optString("PriceType");
        // optDouble gives NaN for a missing key and the float cast keeps it as NaN; the cast keeps
        // only about seven significant digits.
        mbd.price = (float) jo.optDouble("Price");
        
        mbd.currencyID = jo.optInt("CurrencyID");
        // Same rule as MaterialBuy: an ID of 1 labels the currency "元" whatever the JSON says.
        if (mbd.currencyID == 1) {
        	mbd.currency = "元";
        }else{
        	mbd.currency = jo.optString("Currency");
        }
       
        mbd.qtyFrom = (float) jo.optDouble("QtyFrom");
        mbd.qtyTo = (float) jo.optDouble("QtyTo");
        mbd.discount = (float) jo.optDouble("Discount");

        mbd.effectDate = jo.optString("EffectDate");
        mbd.expireDate = jo.optString("ExpireDate");

        return mbd;
    }
}
