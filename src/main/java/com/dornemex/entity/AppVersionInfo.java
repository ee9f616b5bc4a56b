/*
 * Turns a version-check JSON object into a holder of a version code, a must-update flag and a
 * download URL. Parsing is all-or-nothing, so callers get either a complete object or null.
 */
package com.dornemex.entity;

import android.util.Log;

import org.json.JSONObject;

public class AppVersionInfo{

	private int code;
	
	private int mustUpdate;
	
	private String downUrl;
	
	private AppVersionInfo(int code, int mustUpdate, String downUrl) {
		super();
		this.code = code;
		this.mustUpdate = mustUpdate;
		this.downUrl = downUrl;
	}
	
	/**
	 * 将JSONObject 解释为 AppVersionInfo对象
	 * @param JSONObject
	 * @return AppVersionInfo
	 */
	public static AppVersionInfo valueOf(JSONObject qr) {
		
		// Stays null if Code, MustUpdate or DownURL is missing or of the wrong type, because the
		// exception is only logged.
		AppVersionInfo versionInfo = null;
		try{
			int code = qr.getInt("Code");
			int mustUpdate = qr.getInt("MustUpdate"); 
			String downUrl = qr.getString("DownURL").trim();
			versionInfo = new AppVersionInfo(code,mustUpdate,downUrl);
			
		}catch(Exception ex){
			Log.i("AppVersionInfo", "Error parsing JSON QueryResponse object");
		}
		
		return versionInfo;
	}

	public int getCode() {
		return code;
	}

	public int getMustUpdate() {
		return mustUpdate;
	}

	public String getDownUrl() {
		return downUrl;
	}
	
	
}
