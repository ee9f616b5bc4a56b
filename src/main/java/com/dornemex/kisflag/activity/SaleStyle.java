/*
 * Holds one sale style's internal ID and name. Instances can be built directly or parsed from JSON
 * by valueOf.
 */
package com.dornemex.kisflag.activity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**销售方式
 */
public class SaleStyle {
	private int InterID;
    private String Name;
	public SaleStyle(int InterID, String Name) {
		this.InterID = InterID;
		this.Name = Name;
	}
	
	/**
	 * Returns null, after logging, when either key is missing or has the wrong type, so callers
	 * must check the result for null.
	 */
	public static SaleStyle  valueOf(JSONObject jo){
		SaleStyle ss = null;
		try {
			ss = new SaleStyle(
						jo.getInt("InterID"),
						jo.getString("Name")
					);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", "SaleStyle parser exception");
		}
		return ss;
	}
	
	public int getInterID() {
		return InterID;
	}
	public void setInterID(int interID) {
		InterID = interID;
	}

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
}
