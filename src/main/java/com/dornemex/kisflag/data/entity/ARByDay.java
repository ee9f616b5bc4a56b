/*
 * Holds one customer's receivable totals for the AR list, built from a JSON object by valueOf.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import org.json.JSONObject;

/**
 * AR当前应收
 */
public class ARByDay {
	private String		CustomerID;
	private String		mCustomerNo;
	private String		mCustomerName;
	private double		mCurrentAR;
	private double		mCurrentPaid;
	private double		mOverdueBalance;

	public String getCustomerID() {
		return CustomerID;
	}
	
	public String getCustomerNo() {
		return mCustomerNo;
	}

	public String getCustomerName() {
		return mCustomerName;
	}
	

	public double getCurrentAR() {
		return mCurrentAR;
	}
	
	public double getCurrentPaid() {
		return mCurrentPaid;
	}
	
	public double getOverdueBalance() {
		return mOverdueBalance;
	}

	public ARByDay(String aCustomerNo, String aCustomerName, double aCurrentAR, double aCurrentPaid, double aOverdueBalance) {
		mCustomerNo = aCustomerNo;
		mCustomerName = aCustomerName;
		mCurrentAR = aCurrentAR;
		mCurrentPaid = aCurrentPaid;
		mOverdueBalance = aOverdueBalance;
	}

	/**
	 * All five keys are read with throwing getters, so a missing or non-numeric value logs a
	 * message and returns null instead of a partial object; callers must skip null results.
	 */
	public static ARByDay valueOf(JSONObject jo) {
		try {
			String aCustomerNo = jo.getString("CustomerNo");
			String aCustomerName = jo.getString("CustomerName");
			
			// getDouble also accepts numeric strings such as "12.5".
			double aCurrentAR = jo.getDouble("CurrentAR");
			double aCurrentPaid = jo.getDouble("CurrentPaid");
			double aOverdueBalance = jo.getDouble("OverdueBalance");
			return new ARByDay(aCustomerNo, aCustomerName, aCurrentAR,aCurrentPaid, aOverdueBalance);
		} catch (Exception e) {
			Log.i("ARByDay", "Error parsing JSON ARByDay object");
			return null;
		}
	}

	
}
