/*
 * Holds one material record: its identity, stock quantities, price, warehouse and batch choices,
 * and its sale, store and auxiliary unit conversion data. valueOf builds it from a JSON object by
 * passing the core values to the constructor and then applying the unit fields through setters.
 * Copy rebuilds a separate instance from another object in the same way. The constructor gives
 * every field it is not handed a default, so both factories must set those fields afterwards or
 * the defaults remain. A new field has to be handled in the constructor or a setter, in Copy and
 * in valueOf to survive copying and parsing.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import com.dornemex.kisflag.activity.KdAppCls;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialInformation implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes objects serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = 4933562925254721611L;

	private int materialID;
	private String materialNo;
	private String materialName;
	private String model;
	private double qty;
	private double lockQty;
	private int accuracy;
	
	private int unitID;
	private String unit;
	
	private double price;
	/**
	 * Neither a constructor argument nor read from JSON, so it starts false; only setSelect and
	 * Copy change it.
	 */
	private boolean select;
	
    private int otherPropertyID;
	private String otherProperty;
		
	/**
	 * The constructor sets it to the string from KdAppCls.GetTodayStr() rather than taking it from
	 * JSON; Copy then overwrites it with the source's value.
	 */
	private String deliverDate;
	/**
	 * Starts at 1 in the constructor and is never read from JSON, so every parsed material begins
	 * with a bill quantity of 1.
	 */
	private double billqty;
	
	/**
	 * StockID, StockspID and SPGroupID start at 0 and the stock names at empty strings; valueOf
	 * never sets them, so only setters and Copy fill them.
	 */
	private int StockID;
	private String StockName;
	
	private int StockspID;
	private String StockspName;
	
	private String BatchNO;
	private int SPGroupID;
	
	private int ErpClsID;
	private int AuxClassID;
	private int SecUnitID;
	private int IsSnManage;
	private int ISKFPeriod;
	private int BatchManager;
	private int PriceDecimal;
	private int QtyDecimal;
	
	// 从基础资料返回的单位换算信息
	private int SaleUnitID;                   // 销售单位id
	private String SaleUnitIDName;            // 销售单位名称
	private double SaleUnitIDQty;             // 销售单位核算精度
	
	private int StoreUnitID;              // 库存单位ID
	private String StoreUnitIDName;           // 库存单位名称(String)
	private double StoreUnitIDQty;            // 库存单位核算精度(double)	
	
	private String SecUnitIDName;             // 辅助单位名称(String)	
	/**
	 * Kept as text with a constructor default of "1"; valueOf stores the JSON text as it is, so an
	 * absent key gives an empty string rather than "1".
	 */
	private String SecCoefficient;            // 辅助单位系数(String)	
	
	private double SaleUnitCoefficient;  // 销售单位与基准单位的换算系数(double)	
	private double StoreUnitCoefficient; // 库存单位与基准单位的换算系数(double)	
	/**
	 * These three coefficients default to 1 in the constructor, but valueOf overwrites them with
	 * optDouble, so a missing key leaves NaN instead of 1.
	 */
	private double UnitCoefficient;      // 出货单位与基准单位的换算系数(double)	
	private double SecBillqty;           // 辅助单位数量
	
	/**
	 * Builds the copy in two steps. The constructor takes the eighteen core values, then setters
	 * restore each field the constructor had reset: bill quantity, selection, property, deliver
	 * date, stock, batch and unit conversion data. Dropping one of these setters would give the
	 * copy the default instead of the source value. String fields are shared by reference, which
	 * has no effect because strings are immutable. A null argument throws NullPointerException at
	 * the first getter.
	 */
	public static MaterialInformation Copy(MaterialInformation mi){
		MaterialInformation mi_temp = new MaterialInformation(
				mi.getMaterialID(), mi.getMaterialNo(), mi.getMaterialName(), 
				mi.getModel(), mi.getQty(), mi.getLockQty(), 
				mi.getAccuracy(), mi.getUnitID(), mi.getUnit(), 
				mi.getPrice(), mi.getErpClsID(), mi.getAuxClassID(), mi.getSecUnitID(),
				mi.getIsSnManage(),mi.getISKFPeriod(),mi.getBatchManager(),mi.getPriceDecimal(),mi.getQtyDecimal());
		mi_temp.setBillqty(mi.getBillqty());
		// Reads the private field directly, which Java allows because Copy belongs to the same
		// class.
		mi_temp.setSelect(mi.select);
		mi_temp.setOtherPropertyID(mi.getOtherPropertyID());
		mi_temp.setOtherProperty(mi.getOtherProperty());
		mi_temp.setDeliverDate(mi.getDeliverDate());
		mi_temp.setStockID(mi.getStockID());
		mi_temp.setStockName(mi.getStockName());
		mi_temp.setStockspID(mi.getStockspID());
		mi_temp.setStockspName(mi.getStockspName());
		mi_temp.setBatchNO(mi.getBatchNO());
		mi_temp.setSPGroupID(mi.getSPGroupID());
		
		// 单位换算信息
		mi_temp.setSaleUnitID(mi.getSaleUnitID());  // 销售单位id
		mi_temp.setSaleUnitIDName(mi.getSaleUnitIDName()); // 销售单位名称
		mi_temp.setSaleUnitIDQty(mi.getSaleUnitIDQty()); // 销售单位核算精度
	
	    mi_temp.setStoreUnitID(mi.getStoreUnitID()); // 库存单位id
	    mi_temp.setStoreUnitIDName(mi.getStoreUnitIDName()); // 库存单位名称
	    mi_temp.setStoreUnitIDQty(mi.getStoreUnitIDQty()); // 库存单位核算精度
	    
	    mi_temp.setSecUnitIDName(mi.getSecUnitIDName()); //辅助单位string
	    mi_temp.setSecCoefficient(mi.getSecCoefficient()); //辅助单位系数String
	    mi_temp.setSecBillqty(mi.getSecBillqty()); //辅助单位数量
	    
	    mi_temp.setSaleUnitCoefficient(mi.getSaleUnitCoefficient());  //销售单位与基准单位的换算系数
	    mi_temp.setStoreUnitCoefficient(mi.getStoreUnitCoefficient()); //库存单位与基准单位的换算系数
	    mi_temp.setUnitCoefficient(mi.getUnitCoefficient()); //出货单位与基准单位的换算系数
	    
		return mi_temp;
	}
	
	/**
	 * Stores the eighteen given values and gives the rest fixed starting values. The deliver date
	 * gets today's date string. Names, property and batch get empty strings. Stock and unit ids
	 * and precisions get 0. The bill quantity, auxiliary quantity and all coefficients get 1, with
	 * the auxiliary coefficient stored as the string "1". otherPropertyID and select are not
	 * assigned, so they keep Java's 0 and false.
	 */
	public MaterialInformation(int materialID, String materialNo,
			String materialName, String model, double qty, double lockQty,
			int accuracy, int unitID, String unit, double price,
			int ErpClsID, int AuxClassID,int SecUnitID,int IsSnManage,int ISKFPeriod,int BatchManager,
			int PriceDecimal,int QtyDecimal) {
		super();
		this.materialID = materialID;
		this.materialNo = materialNo;
		this.materialName = materialName;
		this.model = model;
		this.qty = qty;
		this.lockQty = lockQty;
		this.accuracy = accuracy;
		this.unitID = unitID;
		this.unit = unit;
		this.price = price;
		this.deliverDate = KdAppCls.GetTodayStr();
		this.otherProperty = "";
		this.billqty = 1;
		this.BatchNO = "";
		this.StockName = "";
		this.StockspName = "";
		this.SPGroupID = 0;
		this.StockID = 0;
		this.StockspID = 0;
		
		this.ErpClsID = ErpClsID;
		this.AuxClassID = AuxClassID;
		this.SecUnitID = SecUnitID;
		this.IsSnManage = IsSnManage;
		this.ISKFPeriod = ISKFPeriod;
		this.BatchManager = BatchManager;
		this.PriceDecimal = PriceDecimal;
		this.QtyDecimal = QtyDecimal;
		
		// 单位换算信息
		this.SaleUnitID = 0;                   // 销售单位id
		this.SaleUnitIDName = "";             // 销售单位名称
		this.SaleUnitIDQty = 0;               // 销售单位核算精度
		
		this.StoreUnitID = 0;              // 库存单位ID
		this.StoreUnitIDName = "";           // 库存单位名称(String)
		this.StoreUnitIDQty = 0;            // 库存单位核算精度(double)	
		
		this.SecUnitIDName = "";             // 辅助单位名称(String)	
		this.SecCoefficient = "1";            // 辅助单位系数(String)	
		
		this.SaleUnitCoefficient = 1;  // 销售单位与基准单位的换算系数(double)	
		this.StoreUnitCoefficient = 1; // 库存单位与基准单位的换算系数(double)	
		this.UnitCoefficient = 1;      // 出货单位与基准单位的换算系数(double)	
		this.SecBillqty = 1; 
	}

	/**
	 * Keys read with getInt are required. If one is missing or not a number, the JSONException is
	 * caught and logged. When the failing key comes before construction, the method returns null.
	 * When it is SaleUnitID or StoreUnitID, the object already exists, so it is returned with the
	 * remaining unit fields still at their constructor defaults. Absent optString keys become
	 * empty strings and absent optDouble keys become NaN. Callers must therefore check for null
	 * and may see NaN quantities, prices or coefficients.
	 */
	public static MaterialInformation valueOf(JSONObject jo) {
		MaterialInformation result = null;
		try {
			int _materialID = jo.getInt("MaterialID");
			String _materialNo = jo.optString("MaterialNo");
			String _materialName = jo.optString("MaterialName");
			String _model = jo.optString("Model");
			// A missing Qty or LockQty yields NaN, and NaN carries through any arithmetic later
			// done on these quantities.
			double _qty = jo.optDouble("Qty");
			double _lockQty = jo.optDouble("LockQty");
			int _accuracy = jo.getInt("Accuracy");
			int _unitID = jo.getInt("UnitID");
			String _unit = jo.optString("Unit");
			double price = jo.optDouble("Price");
			int ErpClsID = jo.getInt("ErpClsID");
			int AuxClassID = jo.getInt("AuxClassID");
			int SecUnitID = jo.getInt("SecUnitID");
			int IsSnManage = jo.getInt("IsSnManage");
			int ISKFPeriod = jo.getInt("ISKFPeriod");
			int BatchManager = jo.getInt("BatchManager");
			int PriceDecimal = jo.getInt("PriceDecimal");
			int QtyDecimal = jo.getInt("QtyDecimal");
			String SecUnitIDName = jo.optString("SecUnitIDName");
			String SecCoefficient = jo.optString("SecCoefficient");
			
			// Built before the unit keys are read, so the constructor's unit defaults are replaced
			// only by the setters that follow.
			result = new MaterialInformation(_materialID, _materialNo,
					_materialName, _model, _qty, _lockQty,_accuracy,_unitID ,
					_unit,price,ErpClsID, AuxClassID, SecUnitID, IsSnManage,
					ISKFPeriod,BatchManager,PriceDecimal,QtyDecimal);
						
			// 单位换算信息
			result.setSaleUnitID(jo.getInt("SaleUnitID")); // 销售单位id
			result.setSaleUnitIDName(jo.optString("SaleUnitIDName")); // 销售单位名称
			result.setSaleUnitIDQty(jo.optDouble("SaleUnitIDQty")); // 销售单位核算精度
			
		    result.setStoreUnitID(jo.getInt("StoreUnitID")); // 库存单位id
		    result.setStoreUnitIDName(jo.optString("StoreUnitIDName")); // 库存单位名称
		    result.setStoreUnitIDQty(jo.optDouble("StoreUnitIDQty")); // 库存单位核算精度
		   
			result.setSecUnitIDName(SecUnitIDName); //辅助单位string
		    result.setSecCoefficient(SecCoefficient); //辅助单位系数String
		    // Set to 1 for all parsed data, the same as the constructor default; no JSON key feeds
		    // the auxiliary quantity.
		    result.setSecBillqty(1); //辅助单位数量
		    
		    // optDouble returns NaN for an absent key and replaces the default of 1; for example,
		    // a JSON object without UnitCoefficient ends with getUnitCoefficient() returning NaN.
		    result.setSaleUnitCoefficient(jo.optDouble("SaleUnitCoefficient"));  //销售单位与基准单位的换算系数
		    result.setStoreUnitCoefficient(jo.optDouble("StoreUnitCoefficient")); //库存单位与基准单位的换算系数
		    result.setUnitCoefficient(jo.optDouble("UnitCoefficient")); //出货单位与基准单位的换算系数
		    
		} catch (JSONException e) {
			// The stack trace and log line are the only trace of a parse failure; the caller sees
			// only the returned null or partial object.
			e.printStackTrace();
			Log.d("JSONException", "MaterialType parser exception");
		}

		return result;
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

	public String getModel() {
		return model;
	}

	public double getQty() {
		return qty;
	}

	public double getLockQty() {
		return lockQty;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public int getUnitID() {
		return unitID;
	}

	public String getUnit() {
		return unit;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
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

	public double getBillqty() {
		return billqty;
	}

	public void setBillqty(double billqty) {
		this.billqty = billqty;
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

	public int getErpClsID() {
		return ErpClsID;
	}

	public void setErpClsID(int erpClsID) {
		ErpClsID = erpClsID;
	}

	public int getAuxClassID() {
		return AuxClassID;
	}

	public void setAuxClassID(int auxClassID) {
		AuxClassID = auxClassID;
	}

	public int getSecUnitID() {
		return SecUnitID;
	}

	public void setSecUnitID(int secUnitID) {
		SecUnitID = secUnitID;
	}

	public int getIsSnManage() {
		return IsSnManage;
	}

	public void setIsSnManage(int isSnManage) {
		IsSnManage = isSnManage;
	}

	public int getISKFPeriod() {
		return ISKFPeriod;
	}

	public void setISKFPeriod(int iSKFPeriod) {
		ISKFPeriod = iSKFPeriod;
	}

	public int getBatchManager() {
		return BatchManager;
	}

	public void setBatchManager(int batchManager) {
		BatchManager = batchManager;
	}

	public int getPriceDecimal() {
		return PriceDecimal;
	}

	public void setPriceDecimal(int priceDecimal) {
		PriceDecimal = priceDecimal;
	}

	public int getQtyDecimal() {
		return QtyDecimal;
	}

	public void setQtyDecimal(int qtyDecimal) {
		QtyDecimal = qtyDecimal;
	}

	public void setUnitID(int unitID) {
		this.unitID = unitID;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	public double getSecBillqty() {
		return SecBillqty;
	}

	public void setSecBillqty(double secBillqty) {
		SecBillqty = secBillqty;
	}

	public double getSaleUnitCoefficient() {
		return SaleUnitCoefficient;
	}

	public void setSaleUnitCoefficient(double saleUnitCoefficient) {
		SaleUnitCoefficient = saleUnitCoefficient;
	}

	public double getStoreUnitCoefficient() {
		return StoreUnitCoefficient;
	}

	public void setStoreUnitCoefficient(double storeUnitCoefficient) {
		StoreUnitCoefficient = storeUnitCoefficient;
	}

	public double getUnitCoefficient() {
		return UnitCoefficient;
	}

	public void setUnitCoefficient(double unitCoefficient) {
		UnitCoefficient = unitCoefficient;
	}

}
