/*
 * Holds an item ID and amount read with opt lookups; a missing Amount becomes NaN, not 0.
 */
package com.dornemex.kisflag.data.entity;

import org.json.JSONObject;

public class TradeRecord {
	private int itemID;
	private double amount;
	
	public static TradeRecord valueOf (JSONObject jo) {
		TradeRecord tr = new TradeRecord();
		tr.itemID = jo.optInt("ItemID");
		tr.amount = jo.optDouble("Amount");
		return tr;
	}

	public int getItemID() {
		return itemID;
	}

	public double getAmount() {
		return amount;
	}
	
}
