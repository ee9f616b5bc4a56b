/*
 * Holds one serializable sales-order line. Two factories fill it from JSON objects that use
 * different keys. valueOf reads order-line keys such as MaterialID, Qty, Price and AuxPrice.
 * valueOfOutStock reads ItemID, ItemNumber, AuxQty and ConsignPrice, plus warehouse, bin and
 * batch. Both factories go through the 13-argument constructor, which sets defaults for every
 * other field, and then use setters to overwrite some of them. The other fields are read and
 * written only through plain getters and setters.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONObject;

// 销售订单详细信息对象
public class SODetail implements Serializable{

	private static final long serialVersionUID = 2974990830874167423L;

	private int materialID;			// 物料ID
	private String materialNo;		// 物料代码
	private String materialName;	//物料名称
	private String deliverDate;		//交货日期
	private double qty;				//数量
	private double commitQty;		//签收数量
	private double stockQty;		//库存量
	private double price;			//单价
	private int isOverDue;			//是否过期
	private int UnitID;				//基本单位ID
	private String Unit;			//基本单位名称
	private int OtherPropertyID;	//其它属性ID
	private String OtherProperty;		//其它属性名称
	private int StockID;			//仓库ID
	private String StockName;		//仓库名称
	private int StockspID;			//仓库仓位ID
	private String StockspName;		//仓库仓位名称
	private String BatchNO;			//批号
	/**
	 * Neither factory sets this field, so it stays 0 unless setSPGroupID is called.
	 */
	private int SPGroupID;			//货主类型(默认0)
	private double AuxPrice;		//销售单价
	/**
	 * valueOf is the only factory that fills AllStdAmount, and valueOfOutStock is the only one
	 * that fills AllAmount. Each stays 0 on lines built by the other factory.
	 */
	private double AllStdAmount;
	private double AllAmount;
	private double SecQty;			//辅助数量
	private double SecCoefficient;	//辅助转换率
	private double Coefficient;		//转换率
	private int SecUnitID;			//辅助单位ID
	private String SecUnitIDName;	//辅助单位名称
	private String Note;			//备注
	/**
	 * Leaves every field at its Java default: numbers 0 and strings null. This differs from the
	 * other constructor, which uses "" and a coefficient of 1.
	 */
	public SODetail() {}
	/**
	 * Takes the material, quantity, price, unit and auxiliary-property values. The warehouse, bin,
	 * batch, amount and secondary-unit fields are set to defaults: IDs and amounts 0, names "",
	 * and both coefficients 1.
	 */
	public SODetail(int materialID, String materialNo, String materialName,
			String deliverDate, double qty, double commitQty,
			double stockQty, double price, int isOverDue,
			int UnitID,String Unit, int OtherPropertyID, String OtherProperty) {
		this.materialID = materialID;
		this.materialNo = materialNo;
		this.materialName = materialName;
		this.deliverDate = deliverDate;
		this.qty = qty;
		this.commitQty = commitQty;
		this.stockQty = stockQty;
		this.price = price;
		this.isOverDue = isOverDue;
		this.UnitID = UnitID;
		this.Unit = Unit;
		this.OtherPropertyID = OtherPropertyID;
		this.OtherProperty = OtherProperty;
		this.StockID = 0;
		this.StockName = "";
		this.StockspID = 0;
		this.StockspName = "";
		this.BatchNO = "";
		this.SPGroupID = 0;
		this.AuxPrice = 0;
		this.AllStdAmount = 0;
		this.AllAmount = 0;
		this.SecQty = 0;
		// A coefficient of 1 means a line built directly converts quantities 1:1 until a setter
		// changes it.
		this.SecCoefficient = 1;
		this.Coefficient = 1;
		this.SecUnitID = 0;
		this.SecUnitIDName = "";
		this.Note = "";
	}
	
	/**
	 * 数据对象实例化
	 * @param jo
	 * @return 实例化后的销售订单详细信息对象
	 */
	public static SODetail valueOf(JSONObject jo) {
		int materialID = jo.optInt("MaterialID");
		String materialNo = jo.optString("MaterialNo");
		String materialName = jo.optString("MaterialName");
		String deliverDate = jo.optString("DeliverDate");
		double qty = jo.optDouble("Qty");
		double commitQty = jo.optDouble("CommitQty");
		double stockQty = jo.optDouble("StockQty");
		double price = jo.optDouble("Price");
		int isOverDue = jo.optInt("ISOverDue");
		int UnitID = jo.optInt("UnitID");
		// The JSON keys differ from the field names: UnitName fills Unit, and AuxPropID and
		// AuxPropName fill the OtherProperty fields.
		String Unit = jo.optString("UnitName");
		int OtherPropertyID = jo.optInt("AuxPropID");
		String OtherProperty = jo.optString("AuxPropName");
		// The secondary-unit values are read here but applied after construction, because the
		// constructor has no parameters for them.
		double SecQty = jo.optDouble("SecQty");
		double SecCoefficient = jo.optDouble("SecCoefficient");
		int SecUnitID = jo.optInt("SecUnitID");
		String SecUnitIDName = jo.optString("SecUnitIDName");
		SODetail soDetail = new SODetail(materialID, materialNo, materialName,
				deliverDate, qty, commitQty, stockQty, price, isOverDue, UnitID,
				Unit, OtherPropertyID, OtherProperty);
		// The warehouse, bin and batch fields are not set in this factory, so they keep the
		// constructor's defaults of 0 and "".
		soDetail.setAuxPrice(jo.optDouble("AuxPrice"));
		soDetail.setAllStdAmount(jo.optDouble("AllStdAmount"));
		soDetail.setSecQty(SecQty);
		soDetail.setSecCoefficient(SecCoefficient);
		soDetail.setSecUnitID(SecUnitID);
		soDetail.setSecUnitIDName(SecUnitIDName);
		// This replaces the constructor's coefficient of 1. When Coefficient is absent, optDouble
		// gives NaN, not 1. SecCoefficient at the line above is handled the same way.
		soDetail.setCoefficient(jo.optDouble("Coefficient"));
		soDetail.setNote(jo.optString("Note"));
		return soDetail;
	}
	/**
	 * Reads a stock-out line with its own key names: qty comes from AuxQty and price from
	 * ConsignPrice. deliverDate is fixed to "", and commitQty, stockQty and isOverDue are fixed to
	 * 0. Missing keys follow the same defaults as valueOf.
	 */
	public static SODetail valueOfOutStock(JSONObject jo) {
		int materialID = jo.optInt("ItemID");
		String materialNo = jo.optString("ItemNumber");
		String materialName = jo.optString("ItemName");
		String deliverDate = "";
		double qty = jo.optDouble("AuxQty");
		double commitQty = 0;
		double stockQty = 0;
		double price = jo.optDouble("ConsignPrice");
		int isOverDue = 0;
		int UnitID = jo.optInt("UnitID");
		String Unit = jo.optString("UnitName");
		int OtherPropertyID = jo.optInt("AuxPropID");
		String OtherProperty = jo.optString("AuxPropName");
		double SecQty = jo.optDouble("SecQty");
		double SecCoefficient = jo.optDouble("SecCoefficient");
		int SecUnitID = jo.optInt("SecUnitID");
		String SecUnitIDName = jo.optString("SecUnitIDName");
		SODetail soDetail = new SODetail(materialID, materialNo, materialName,
				deliverDate, qty, commitQty, stockQty, price, isOverDue, UnitID,
				Unit, OtherPropertyID, OtherProperty);
		// The stock location comes from StockID, StockName, SPID, SPName and BatchNo. Absent keys
		// give 0 or "", the same as the constructor defaults.
		soDetail.setStockID(jo.optInt("StockID"));
		soDetail.setStockName(jo.optString("StockName"));
		soDetail.setStockspID(jo.optInt("SPID"));
		soDetail.setStockspName(jo.optString("SPName"));
		soDetail.setBatchNO(jo.optString("BatchNo"));
		// AuxPrice and AllStdAmount are not set in this factory, so they stay 0.
		soDetail.setAllAmount(jo.optDouble("AllAmount"));
		soDetail.setSecQty(SecQty);
		soDetail.setSecCoefficient(SecCoefficient);
		soDetail.setSecUnitID(SecUnitID);
		soDetail.setSecUnitIDName(SecUnitIDName);
		soDetail.setCoefficient(jo.optDouble("Coefficient"));
		soDetail.setNote(jo.optString("Note"));
		return soDetail;
	}
	public String getDeliverDate() {
		return deliverDate;
	}
	public double getQty() {
		return qty;
	}
	public double getCommitQty() {
		return commitQty;
	}
	public double getStockQty() {
		return stockQty;
	}
	public double getPrice() {
		return price;
	}
	public int getMaterialID() {
		return materialID;
	}
	public String getMaterialNo() {
		return materialNo;
	}
	public String getMaterialName() {
		return materialName;
	}
	public int getIsOverDue() {
		return isOverDue;
	}
	public int getUnitID() {
		return UnitID;
	}
	public void setUnitID(int unitID) {
		UnitID = unitID;
	}
	public String getUnit() {
		return Unit;
	}
	public void setUnit(String unit) {
		Unit = unit;
	}
	public int getOtherPropertyID() {
		return OtherPropertyID;
	}
	public void setOtherPropertyID(int otherPropertyID) {
		OtherPropertyID = otherPropertyID;
	}
	public String getOtherProperty() {
		return OtherProperty;
	}
	public void setOtherProperty(String otherProperty) {
		OtherProperty = otherProperty;
	}
	public void setMaterialID(int materialID) {
		this.materialID = materialID;
	}
	public void setMaterialNo(String materialNo) {
		this.materialNo = materialNo;
	}
	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}
	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
	public void setCommitQty(double commitQty) {
		this.commitQty = commitQty;
	}
	public void setStockQty(double stockQty) {
		this.stockQty = stockQty;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setIsOverDue(int isOverDue) {
		this.isOverDue = isOverDue;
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
	public double getAuxPrice() {
		return AuxPrice;
	}
	public void setAuxPrice(double auxPrice) {
		AuxPrice = auxPrice;
	}
	public double getAllStdAmount() {
		return AllStdAmount;
	}
	public void setAllStdAmount(double allStdAmount) {
		AllStdAmount = allStdAmount;
	}
	public double getAllAmount() {
		return AllAmount;
	}
	public void setAllAmount(double allAmount) {
		AllAmount = allAmount;
	}
	public double getSecQty() {
		return SecQty;
	}
	public void setSecQty(double secQty) {
		SecQty = secQty;
	}
	public double getSecCoefficient() {
		return SecCoefficient;
	}
	public void setSecCoefficient(double secCoefficient) {
		SecCoefficient = secCoefficient;
	}
	public int getSecUnitID() {
		return SecUnitID;
	}
	public void setSecUnitID(int secUnitID) {
		SecUnitID = secUnitID;
	}
	public String getSecUnitIDName() {
		return SecUnitIDName;
	}
	public void setSecUnitIDName(String secUnitIDName) {
		SecUnitIDName = secUnitIDName;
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
