/*
 * Holds a stock item record built from JSON by valueOf, which fills each field through its setter.
 * Because it uses opt lookups, a missing key never throws: int fields become 0 and string fields
 * become empty. The getters and setters then expose the fields to the rest of the program.
 */
package com.dornemex.kisflag.data.entity;

import org.json.JSONObject;

public class StockInfo {
	private int ItemID;
	private int DefaultSPID;
	private String DefaultSPName;
	private String Name;
	private int IsStockMgr;
	private int SPGroupID;

	/**
	 * Example: {"ItemID":5} yields ItemID 5, every other int 0 and both strings "". A null jObject
	 * would throw NullPointerException on the first optInt.
	 */
	public static StockInfo valueOf(JSONObject jObject) {
		StockInfo result = new StockInfo();
		result.setItemID(jObject.optInt("ItemID"));
		result.setDefaultSPID(jObject.optInt("DefaultSPID"));
		result.setDefaultSPName(jObject.optString("DefaultSPName"));
		result.setName(jObject.optString("Name"));
		result.setIsStockMgr(jObject.optInt("IsStockMgr"));
		result.setSPGroupID(jObject.optInt("SPGroupID"));
		return result;
	}
	
	
	public int getItemID() {
		return ItemID;
	}
	public void setItemID(int itemID) {
		ItemID = itemID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getDefaultSPID() {
		return DefaultSPID;
	}
	public void setDefaultSPID(int defaultSPID) {
		DefaultSPID = defaultSPID;
	}
	public String getDefaultSPName() {
		return DefaultSPName;
	}
	public void setDefaultSPName(String defaultSPName) {
		DefaultSPName = defaultSPName;
	}
	public int getIsStockMgr() {
		return IsStockMgr;
	}
	public void setIsStockMgr(int isStockMgr) {
		IsStockMgr = isStockMgr;
	}
	public int getSPGroupID() {
		return SPGroupID;
	}
	public void setSPGroupID(int sPGroupID) {
		SPGroupID = sPGroupID;
	}
}
