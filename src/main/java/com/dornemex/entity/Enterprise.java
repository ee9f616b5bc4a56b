/*
 * Holds an enterprise's number and name read from JSON, plus a nested holder for a URL and its
 * JSON parameters. Both valueOf factories accept missing keys instead of failing.
 */
package com.dornemex.entity;

import org.json.JSONObject;

public class Enterprise {

	private String cust3gNo;
	
	private String customerName;

	public Enterprise(String cust3gNo, String customerName) {
		super();
		this.cust3gNo = cust3gNo;
		this.customerName = customerName;
	}

	@Override
	public String toString() {
		// Only the name is returned, so anything that renders these objects through toString shows
		// just the customer name.
		return  customerName;
	}
	
	public static Enterprise valueOf(JSONObject jo) {
		
		// optString gives an empty string for a missing key, so neither field is null after
		// parsing.
		String cust3gNo = jo.optString("cust3gNo");
		String customerName = jo.optString("customerName");
		return new Enterprise(cust3gNo, customerName);
	}

	/**
	 * @return the cust3gNo
	 */
	public String getCust3gNo() {
		return cust3gNo;
	}

	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}
	
	public static class UrlInfo {
		
		private String url;
		
		private JSONObject params;
		
		public UrlInfo(String url, JSONObject params) {
			super();
			this.url = url;
			this.params = params;
		}

		public static UrlInfo valueOf(JSONObject jo) {
			
			String url = jo.optString("url");
			// Null when params is missing or is not a JSON object.
			JSONObject params = jo.optJSONObject("params");
			return new UrlInfo(url, params);
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @return the params
		 */
		public JSONObject getParams() {
			return params;
		}
		
	}
	
}
