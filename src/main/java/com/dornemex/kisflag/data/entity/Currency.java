/*
 * One currency row parsed from JSON; SCMHelper scans a list of these for the entry with ID -9999.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Currency implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	
	private int					mCurrencyID;
	private String				mCurrencyNo;
	private String				mCurrencyName;
	
	public int getCurrencyID() {
		return mCurrencyID;
	}
	
	public String getCurrencyNo() {
		return mCurrencyNo;
	}
	
	public String getCurrencyName() {
		return mCurrencyName;
	}
	
	public Currency(int aCurrencyID, String aCurrencyNo, String aCurrencyName) {
		mCurrencyID = aCurrencyID;
		mCurrencyNo = aCurrencyNo;
		mCurrencyName = aCurrencyName;
	}
	
	/**
	 * All three keys are required; a missing or mistyped one logs a message and returns null.
	 */
	public static Currency valueOf(JSONObject jo) {
		try {
			int aCurrencyID = jo.getInt("CurrencyID");
			String aCurrencyNo = jo.getString("CurrencyNo");
			String aCurrencyName = jo.getString("CurrencyName");
			return new Currency(aCurrencyID, aCurrencyNo, aCurrencyName);
		} catch (Exception e) {
			Log.i("Currency", "Error parsing JSON Currency object");
			return null;
		}
	}
	
	/**
	 * Returns the name, so a Currency rendered through toString, as in a list widget, reads as its
	 * name.
	 */
	@Override
	public String toString() {
		return mCurrencyName;
	}
	
}
