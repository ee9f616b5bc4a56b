/*
 * Holds one row of batch stock (batch number, grade, place, quantity and warehouse), filled from
 * JSON by valueOf and editable through setters.
 */
package com.dornemex.kisflag.data.entity;

import org.json.JSONObject;

public class BatchNo {
	
	private String FBatchNo;      //批号
	private String FAuxPropName;  //等级 
	/**
	 * A 0 here can mean the key was missing, since valueOf falls back to the optInt default.
	 */
	private int FAuxPropID;       //等级ID 
	private String FName;         //仓位 
	private int FStockPlaceID;    //仓位Id 
	private double FQty;          //批次存货
	private String FStockName;    //仓库名称 
	private int FStockID;         //仓库内码 
	
	/**
	 * Uses only opt getters, so it never throws on a missing key and always returns an object:
	 * absent ints become 0 and absent strings become empty.
	 */
	public static BatchNo valueOf(JSONObject jObject) {
		BatchNo batchNo = new BatchNo();
		batchNo.setFAuxPropID(jObject.optInt("FAuxPropID"));
		batchNo.setFStockPlaceID(jObject.optInt("FStockPlaceID"));
		batchNo.setFBatchNo(jObject.optString("FBatchNo"));
		batchNo.setFAuxPropName(jObject.optString("FAuxPropName"));
		batchNo.setFName(jObject.optString("FName"));
		// optDouble gives NaN when FQty is absent or not numeric, and that NaN then spreads
		// through any sum that uses it.
		batchNo.setFQty(jObject.optDouble("FQty"));
		batchNo.setFStockName(jObject.optString("FStockName"));
		batchNo.setFStockID(jObject.optInt("FStockID"));
		
		return batchNo;
	}
	
	public String getFBatchNo() {
		return FBatchNo;
	}

	public void setFBatchNo(String fBatchNo) {
		FBatchNo = fBatchNo;
	}

	public String getFAuxPropName() {
		return FAuxPropName;
	}

	public void setFAuxPropName(String fAuxPropName) {
		FAuxPropName = fAuxPropName;
	}

	public int getFAuxPropID() {
		return FAuxPropID;
	}

	public void setFAuxPropID(int fAuxPropID) {
		FAuxPropID = fAuxPropID;
	}

	public String getFName() {
		return FName;
	}

	public void setFName(String fName) {
		FName = fName;
	}

	public int getFStockPlaceID() {
		return FStockPlaceID;
	}

	public void setFStockPlaceID(int fStockPlaceID) {
		FStockPlaceID = fStockPlaceID;
	}

	public double getFQty() {
		return FQty;
	}

	public void setFQty(double fQty) {
		FQty = fQty;
	}

	public String getFStockName() {
		return FStockName;
	}

	public void setFStockName(String fStockName) {
		FStockName = fStockName;
	}

	public int getFStockID() {
		return FStockID;
	}

	public void setFStockID(int fStockID) {
		FStockID = fStockID;
	}

	

	
	
}
