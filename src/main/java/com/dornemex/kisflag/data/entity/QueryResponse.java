/*
 * Wraps one server reply: a result code, a message, a total count and the Data payload. The
 * payload is kept as raw JSON, either a JSONObject or a JSONArray. Objects can only be built
 * through valueOf, because the constructor is private. Callers check which of getjObject and
 * getjArray is non-null to find the payload's shape.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryResponse {
	
	public int result;
	public String message;
	public int totalCount;
	/**
	 * Starts as an empty list, and nothing in this class adds to it.
	 */
	public ArrayList<Object> data;
	private JSONArray jArray;
	private JSONObject jObject;
	
	private QueryResponse(int result, String message,
						  int totalCount, JSONObject jObject, JSONArray jArray) {
		this.result = result;
		this.message = message;
		this.totalCount = totalCount;
		this.jArray = jArray;
		this.jObject = jObject;
		this.data = new ArrayList<Object>();
	}
	
	/**
	 * Result and Message are required: getInt and getString throw when they are missing, and the
	 * catch then makes this return null. TotalCount is optional and gives 0 when absent.
	 */
	public static QueryResponse valueOf(JSONObject qr) {
		QueryResponse response = null;
		try {
			int result = qr.getInt("Result");
			String message = qr.getString("Message");
			int totalCount = qr.optInt("TotalCount");
			JSONArray jArray = null;
			JSONObject jObject = null;
			// When Data is missing or JSON null, both payload fields stay null. An object goes to
			// jObject and an array goes to jArray. Any other value, such as a string or a number,
			// leaves both null.
			if (!(qr.isNull("Data"))) {
				Object o = qr.opt("Data");
				if (o instanceof JSONObject) {
					jObject = (JSONObject)o;
				} else if (o instanceof JSONArray) {
					jArray = (JSONArray) o;
				}
			}
			response = new QueryResponse(result, message, totalCount, jObject, jArray);
		} catch (Exception e) {
			Log.i("QueryResponse", "Error parsing JSON QueryResponse object");
		}
		return response;
	}
	
	public int getResult() {
		return this.result;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public int getTotalCount() {
		return this.totalCount;
	}
	
	public ArrayList<Object> getData() {
		return this.data;
	}

	public JSONArray getjArray() {
		return jArray;
	}

	public JSONObject getjObject() {
		return jObject;
	}

	/**
	 * Only the object payload has a setter, so jArray stays as valueOf set it.
	 */
	public void setjObject(JSONObject jObject) {
		this.jObject = jObject;
	}
}
