/*
 * Pairs an SPID with a name, filled by valueOf through opt lookups, so missing keys give 0 and ""
 * instead of an exception.
 */
package com.dornemex.kisflag.data.entity;

import org.json.JSONObject;

public class StockPlaceInfo {
	int SPID;
	String Name;
	
	public static StockPlaceInfo valueOf (JSONObject jObject) {
		StockPlaceInfo result = new StockPlaceInfo();
		result.setSPID(jObject.optInt("SPID"));
		result.setName(jObject.optString("Name"));
		return result;
	}
	
	public int getSPID() {
		return SPID;
	}
	public void setSPID(int sPID) {
		SPID = sPID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
}
