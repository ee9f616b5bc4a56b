/*
 * Parses a server reply envelope with Result, Message, an optional TotalCount and a Data payload
 * that may be an object or an array. valueOf returns null instead of throwing when the envelope is
 * malformed, so callers must check for null before using the getters.
 */
package com.dornemex.entity;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntranceResponse {

	private int result;

	private String message;
	
	private int totalCount;
	
	private JSONArray jArray;
	
	private JSONObject jObject;

	
	private EntranceResponse(int result, String message, int totalCount,
			JSONObject jObject, JSONArray jArray) {
		super();
		this.result = result;
		this.message = message;
		this.totalCount = totalCount;
		this.jArray = jArray;
		this.jObject=jObject;
	}

	
	/**
	 * 将JSONObject 解释为 EntranceResponse对象
	 * @param JSONObject
	 * @return EntranceResponse
	 */
	public static EntranceResponse valueOf(JSONObject qr) {
		
		EntranceResponse response = null;
		try{
			int result = qr.getInt("Result");
			
			String message = qr.getString("Message");
			
			// optInt falls back to 0 when TotalCount is absent or not numeric, so unlike Result
			// and Message it never makes parsing fail.
			int totalCount = qr.optInt("TotalCount");
			
			JSONArray jArray = null;
			
			JSONObject jObject = null;
			// At most one of jObject and jArray is set. A null, missing or scalar Data leaves both
			// null; for example, Data of 5 yields neither.
			if (!qr.isNull("Data")) {
				Object obj = qr.opt("Data");
				if (obj instanceof JSONObject) {
					jObject = (JSONObject)obj;
				} else if (obj instanceof JSONArray){
					jArray = (JSONArray)obj;
				}
			}
			
			response = new EntranceResponse(result,message,totalCount,jObject, jArray);
		}catch(Exception ex){
			Log.i("EntranceResponse", "Error parsing JSON QueryResponse object");
		}
		
		return response;
	}


	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}


	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}


	/**
	 * @return the totalCount
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * @return the jArray
	 */
	public JSONArray getjArray() {
		return jArray;
	}



	
	public JSONObject getjObject() {
		return jObject;
	}


	public void setjObject(JSONObject jObject) {
		this.jObject = jObject;
	}


	

	
	
}
