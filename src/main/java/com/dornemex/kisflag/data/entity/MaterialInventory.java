/*
 * Holds the stock of one material in one warehouse, parsed from a JSON object: quantity and locked
 * quantity, account, owner flag, auxiliary property, batch number, and base, sale and store unit
 * data. valueOf reads every key into locals before it calls the constructor, then sets the unit
 * fields through setters, because the constructor takes only the ten core values. Since all reads
 * happen first, a missing required key gives null rather than a partly filled object.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialInventory implements Serializable {

	/**
	 * Version for Java serialization; changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int warehouseID;
	private String warehouseName;
	private double wQty;
	private double wLockQty;
	private int acctID;
	private String acctName;
	/**
	 * Integer flag copied from IsHasOwner, and 0 when that key is absent.
	 */
	private int isHasOwner;
	private int otherPropertyID;
	private String otherProperty;
	private String batchNo;//批次号
	
	/**
	 * The unit fields are not constructor arguments, so they stay 0 or null until their setters
	 * run; valueOf sets all eight.
	 */
	private int BaseUnitID;//基准单位id
	private String BaseUnitIDName;//基准单位名称
	private int SaleUnitID;//销售单位id
	private String SaleUnitIDName;//销售单位名称
	private double SaleUnitIDQty;//销售单位精度
	private int StoreUnitID;//库存单位
	private String StoreUnitIDName;//库存单位名称(String)
	private double StoreUnitIDQty;//库存单位核算精度(double)
	
	/**
	 * Stores the ten core values exactly as given, with no checks or defaults.
	 */
	public MaterialInventory(int warehouseID, String warehouseName,
			double wQty, double wLockQty, int acctID, String acctName,
			int isHasOwner, String otherProperty, String batchNo,int otherPropertyID) {
		super();
		this.warehouseID = warehouseID;
		this.warehouseName = warehouseName;
		this.wQty = wQty;
		this.wLockQty = wLockQty;
		this.acctID = acctID;
		this.acctName = acctName;
		this.isHasOwner = isHasOwner;
		this.otherProperty = otherProperty;
		this.batchNo = batchNo;
		this.otherPropertyID = otherPropertyID;
	}

	/**
	 * Parses one inventory row. WarehouseID, WarehouseName, WQty, WLockQty, SaleUnitIDQty and
	 * StoreUnitIDQty are required. If one is missing or mistyped, the JSONException is logged and
	 * null is returned, so callers must check for it. The other keys are optional and default to 0
	 * for integers and an empty string for text.
	 */
	public static MaterialInventory valueOf(JSONObject jo){
		MaterialInventory result = null;
		try {
			int warehouseID = jo.getInt("WarehouseID");
			String WarehouseName = jo.getString("WarehouseName");
			double wQty = jo.getDouble("WQty");
			double wLockQty = jo.getDouble("WLockQty");
			int acctID = jo.optInt("AcctID", 0);
			int otherPropertyID = jo.optInt("OtherPropertyID",0);
			String acctName = jo.optString("AcctName");
			int isHasOwner = jo.optInt("IsHasOwner", 0);
			String otherProperty = jo.optString("OtherProperty");
			String batchNo = jo.optString("BatchNo");	
			
			int BaseUnitID = jo.optInt("BaseUnitID", 0);
			String BaseUnitIDName = jo.optString("BaseUnitIDName");
			
			int SaleUnitID = jo.optInt("SaleUnitID", 0);
			String SaleUnitIDName = jo.optString("SaleUnitIDName");
			// Unlike the sale unit id and name beside it, this value is required, so a row without
			// a sale precision is rejected as a whole.
			double SaleUnitIDQty = jo.getDouble("SaleUnitIDQty");
			
			int StoreUnitID = jo.optInt("StoreUnitID", 0);
			String StoreUnitIDName = jo.optString("StoreUnitIDName");
			double StoreUnitIDQty = jo.getDouble("StoreUnitIDQty");
			
			result = new MaterialInventory(warehouseID, WarehouseName, wQty, 
					wLockQty, acctID, acctName, isHasOwner, 
					otherProperty, batchNo,otherPropertyID);
			
			result.setBaseUnitID(BaseUnitID);
			result.setBaseUnitIDName(BaseUnitIDName);
			
		   result.setSaleUnitIDName(SaleUnitIDName);
		   result.setSaleUnitID(SaleUnitID);
		   result.setSaleUnitIDQty(SaleUnitIDQty);
		   
		   result.setStoreUnitIDName(StoreUnitIDName);
		   result.setStoreUnitID(StoreUnitID);
		   result.setStoreUnitIDQty(StoreUnitIDQty);
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", "MaterialInventory parser exception");
		}
		
		return result;
	}

	/**
	 * Returns the serialization constant; it says nothing about the instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getWarehouseID() {
		return warehouseID;
	}

	public String getWarehouseName() {
		return warehouseName;
	}

	public double getwQty() {
		return wQty;
	}

	public double getwLockQty() {
		return wLockQty;
	}

	public int getAcctID() {
		return acctID;
	}

	public String getAcctName() {
		return acctName;
	}

	public int getIsHasOwner() {
		return isHasOwner;
	}

	public String getOtherProperty() {
		return otherProperty;
	}

	public String getBatchNo() {
		return batchNo;
	}
	
	public int getOtherPropertyID() {
		return otherPropertyID;
	}

	public void setOtherPropertyID(int otherPropertyID) {
		this.otherPropertyID = otherPropertyID;
	}

	public int getBaseUnitID() {
		return BaseUnitID;
	}

	public void setBaseUnitID(int baseUnitID) {
		BaseUnitID = baseUnitID;
	}

	public String getBaseUnitIDName() {
		return BaseUnitIDName;
	}

	public void setBaseUnitIDName(String baseUnitIDName) {
		BaseUnitIDName = baseUnitIDName;
	}

	public int getSaleUnitID() {
		return SaleUnitID;
	}

	public void setSaleUnitID(int saleUnitID) {
		SaleUnitID = saleUnitID;
	}

	public String getSaleUnitIDName() {
		return SaleUnitIDName;
	}

	public void setSaleUnitIDName(String saleUnitIDName) {
		SaleUnitIDName = saleUnitIDName;
	}

	public double getSaleUnitIDQty() {
		return SaleUnitIDQty;
	}

	public void setSaleUnitIDQty(double saleUnitIDQty) {
		SaleUnitIDQty = saleUnitIDQty;
	}

	public int getStoreUnitID() {
		return StoreUnitID;
	}

	public void setStoreUnitID(int storeUnitID) {
		StoreUnitID = storeUnitID;
	}

	public String getStoreUnitIDName() {
		return StoreUnitIDName;
	}

	public void setStoreUnitIDName(String storeUnitIDName) {
		StoreUnitIDName = storeUnitIDName;
	}

	public double getStoreUnitIDQty() {
		return StoreUnitIDQty;
	}

	public void setStoreUnitIDQty(double storeUnitIDQty) {
		StoreUnitIDQty = storeUnitIDQty;
	}	
	
}
