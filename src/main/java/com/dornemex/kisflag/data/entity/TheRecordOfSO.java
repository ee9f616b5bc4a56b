/*
 * Carries one line record with material, unit, price, quantity, customer, bill code, stock, batch
 * and secondary-unit data, and is Serializable so it can go through Java serialization. The long
 * constructor fills material and bill data and resets stock and secondary-unit fields to fixed
 * starting values. Setters then adjust fields before one of two serializers builds JSON.
 * toJsonObject carries delivery date, model and account, while toJsonObjectStockOut swaps those
 * for batch, stock and SPID. Neither serializer writes names, material codes, customer, bill code,
 * bill type or NeedCommit.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TheRecordOfSO implements Serializable {
	/**
	 * Fixed so serialized records stay readable across builds while field types stay compatible;
	 * changing it makes records serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 703452012387518122L;
	private int recodeID;
	private int materialID;
	private String materialName;
	private String materialNo;
	private int unitID;
	private String unit;
	private double price;
	private double qty;
	private int otherPropertyID;
	private String otherProperty;
	private String deliverDate;
	private String model;
	private int currentAccount;
	/*客户对象*/
	private String CustName;
	private int CustId;
	/* 单据编号 */
	private String BillCode;
	/**
	 * Read and written only through its accessors; no serializer includes it.
	 */
	private int NeedCommit;

	/* 出库属性扩展 */
	private int BillType;
	private int StockID;
	private String StockName;
	private int StockspID;
	private String StockspName;
	private String BatchNO;
	private int SPGroupID;
	/* 多计量单位 */
	private String SecUnitIDName;
	/**
	 * SecCoefficient is a String while Coefficient is a double, so the JSON carries the first as a
	 * string and the second as a number.
	 */
	private String SecCoefficient;
	private int SecUnitID;
	private double SecUnitIDQty;
	private double Coefficient;
	private String Note;

	/**
	 * Leaves every field at the Java defaults: strings null, numbers 0, and Coefficient 0 rather
	 * than 1. Because org.json's put with a null value removes the key, serializing such a record
	 * omits Unit, Note, SecCoefficient and the other string keys until they are set.
	 */
	public TheRecordOfSO() {

	}

	/**
	 * recodeID, the customer fields, NeedCommit and SecUnitIDName are not assigned here and stay 0
	 * or null.
	 */
	public TheRecordOfSO(int materialid, String materialname,
			String materialno, int unitid, String unit, double price,
			double qty, int otherPropertyID, String otherpropertyName,
			String delivery, String model, int currentAccount, String billCode,
			int BillType) {
		this.materialID = materialid;
		this.materialName = materialname;
		this.materialNo = materialno;
		this.unitID = unitid;
		this.unit = unit;
		this.price = price;
		this.qty = qty;
		this.otherPropertyID = otherPropertyID;
		this.otherProperty = otherpropertyName;
		this.deliverDate = delivery;
		this.model = model;
		this.currentAccount = currentAccount;
		this.BillCode = billCode;
		this.BillType = BillType;
		// Stock fields start at 0 and "", so toJsonObjectStockOut emits StockID 0, SPID 0 and an
		// empty BatchNo until the setters run.
		this.SPGroupID = 0;
		this.StockID = 0;
		this.StockName = "";
		this.StockspID = 0;
		this.StockspName = "";
		this.BatchNO = "";
		// SecCoefficient starts as the string "1" and Coefficient as the number 1, while SecUnitID
		// and SecUnitIDQty start at 0; both serializers send these values unchanged.
		this.SecCoefficient = "1";
		this.SecUnitID = 0;
		this.SecUnitIDQty = 0;
		this.Coefficient = 1;
		this.Note = "";
	}

	/**
	 * Doubles go in as JSON numbers, so qty 2.5 becomes "Qty":2.5. put throws JSONException for a
	 * NaN or infinite double. The exception is only printed, so the caller still receives the
	 * object, missing that key and every key after it.
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("MaterialID", this.materialID);
			json.put("UnitID", this.unitID);
			json.put("Unit", this.unit);
			json.put("OtherPropertyID", this.otherPropertyID);
			json.put("Price", this.price);
			json.put("Qty", this.qty);
			json.put("DeliverDate", this.deliverDate);
			json.put("Model", this.model);
			json.put("CurrentAccount", this.currentAccount);
			/*多计量单位*/
			json.put("SecCoefficient", this.SecCoefficient);
			json.put("SecUnitID", this.SecUnitID);
			json.put("SecUnitIDQty", this.SecUnitIDQty);
			json.put("Coefficient", this.Coefficient);
			json.put("Note", this.Note);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Emits the same values as toJsonObject under different keys: otherPropertyID as AuxPropID,
	 * price as ConsignPrice, qty as AuxQty and StockspID as SPID. Failure handling is the same: on
	 * a JSONException the partly filled object is returned.
	 */
	public JSONObject toJsonObjectStockOut() {
		JSONObject json = new JSONObject();
		try {
			json.put("MaterialID", this.materialID);
			json.put("UnitID", this.unitID);
			json.put("AuxPropID", this.otherPropertyID);
			json.put("BatchNo", this.BatchNO);
			json.put("ConsignPrice", this.price);
			json.put("AuxQty", this.qty);
			json.put("StockID", this.StockID);
			json.put("SPID", this.StockspID);
			/*多计量单位*/
			json.put("SecCoefficient", this.SecCoefficient);
			json.put("SecUnitID", this.SecUnitID);
			json.put("SecUnitIDQty", this.SecUnitIDQty);
			json.put("Coefficient", this.Coefficient);
			json.put("Note", this.Note);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getBillCode() {
		return BillCode;
	}

	public void setBillCode(String billCode) {
		BillCode = billCode;
	}

	public int getNeedCommit() {
		return NeedCommit;
	}

	public void setNeedCommit(int needCommit) {
		NeedCommit = needCommit;
	}

	/**
	 * Uses identity hashing, and equals is not overridden either, so two records with equal fields
	 * count as distinct keys in maps and sets.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public int getRecodeID() {
		return recodeID;
	}

	public void setRecodeID(int recodeID) {
		this.recodeID = recodeID;
	}

	public int getMaterialID() {
		return materialID;
	}

	public void setMaterialID(int materialID) {
		this.materialID = materialID;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getMaterialNo() {
		return materialNo;
	}

	public void setMaterialNo(String materialNo) {
		this.materialNo = materialNo;
	}

	public int getUnitID() {
		return unitID;
	}

	public void setUnitID(int unitID) {
		this.unitID = unitID;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public int getOtherPropertyID() {
		return otherPropertyID;
	}

	public void setOtherPropertyID(int otherPropertyID) {
		this.otherPropertyID = otherPropertyID;
	}

	public String getOtherProperty() {
		return otherProperty;
	}

	public void setOtherProperty(String otherProperty) {
		this.otherProperty = otherProperty;
	}

	public String getDeliverDate() {
		return deliverDate;
	}

	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(int currentAccount) {
		this.currentAccount = currentAccount;
	}

	public String getCustName() {
		return CustName;
	}

	public void setCustName(String custName) {
		CustName = custName;
	}

	public int getCustId() {
		return CustId;
	}

	public void setCustId(int custId) {
		CustId = custId;
	}

	public int getBillType() {
		return BillType;
	}

	public void setBillType(int billType) {
		BillType = billType;
	}

	public int getStockID() {
		return StockID;
	}

	public void setStockID(int stockID) {
		StockID = stockID;
	}

	public String getStockName() {
		return StockName;
	}

	public void setStockName(String stockName) {
		StockName = stockName;
	}

	public int getStockspID() {
		return StockspID;
	}

	public void setStockspID(int stockspID) {
		StockspID = stockspID;
	}

	public String getStockspName() {
		return StockspName;
	}

	public void setStockspName(String stockspName) {
		StockspName = stockspName;
	}

	public String getBatchNO() {
		return BatchNO;
	}

	public void setBatchNO(String batchNO) {
		BatchNO = batchNO;
	}

	public int getSPGroupID() {
		return SPGroupID;
	}

	public void setSPGroupID(int sPGroupID) {
		SPGroupID = sPGroupID;
	}

	public String getSecUnitIDName() {
		return SecUnitIDName;
	}

	public void setSecUnitIDName(String secUnitIDName) {
		SecUnitIDName = secUnitIDName;
	}

	public String getSecCoefficient() {
		return SecCoefficient;
	}

	public void setSecCoefficient(String secCoefficient) {
		SecCoefficient = secCoefficient;
	}

	public int getSecUnitID() {
		return SecUnitID;
	}

	public void setSecUnitID(int secUnitID) {
		SecUnitID = secUnitID;
	}

	public double getSecUnitIDQty() {
		return SecUnitIDQty;
	}

	public void setSecUnitIDQty(double secUnitIDQty) {
		SecUnitIDQty = secUnitIDQty;
	}

	public double getCoefficient() {
		return Coefficient;
	}

	public void setCoefficient(double coefficient) {
		Coefficient = coefficient;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

}
