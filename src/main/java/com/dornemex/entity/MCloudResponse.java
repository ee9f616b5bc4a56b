/*
 * Parses a reply with errorCode, error, success and an optional data payload into one response,
 * splitting data into an object field or an array field. If errorCode, error or success is missing
 * or mistyped, valueOf logs the failure and returns null.
 */
package com.dornemex.entity;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCloudResponse {
	/**
	 * These four fields are public and any caller can change them, while jArray is reachable only
	 * through its getter.
	 */
	public boolean success;
	public int errorCode;
	public String error;
	public JSONObject jObject;
	
	private JSONArray jArray;

	private MCloudResponse(int errorCode, String error, boolean success,
			JSONObject data, JSONArray jArray) {
		super();
		this.errorCode = errorCode;
		this.error = error;
		this.success = success;
		this.jObject=data;
		this.jArray = jArray;
	}
	
	/**
	 * 将JSONObject 解释为 MCloudResponse对象
	 * @param JSONObject
	 * @return MCloudResponse
	 */
	public static MCloudResponse valueOf(JSONObject qr) {
		
		MCloudResponse mCloudresponse = null;
		try{
			int errorCode = qr.getInt("errorCode");
			
			String error = qr.getString("error"); 
			
			boolean success = qr.getBoolean("success");
			
			JSONArray jArray = null;
			
			JSONObject jObject = null;
			// Only a JSONObject or JSONArray data value is kept, in the matching field; any other
			// value leaves both fields null.
			if (!qr.isNull("data")) {
				Object obj = qr.opt("data");
				if (obj instanceof JSONObject) {
					jObject = (JSONObject)obj;
				} else if (obj instanceof JSONArray){
					jArray = (JSONArray)obj;
				}
			}
			
			mCloudresponse = new MCloudResponse(errorCode,error,success,jObject,jArray);
		}catch(Exception ex){
			Log.i("QueryResponse", "Error parsing JSON QueryResponse object");
		}
		
		return mCloudresponse;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getError() {
		return error;
	}

	public JSONObject getjObject() {
		return jObject;
	}

	public JSONArray getjArray() {
		return jArray;
	}
	
}
