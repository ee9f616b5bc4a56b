/*
 * Holds one serializable sales-order header. Two factories fill it from a JSON object and read the
 * same header keys through the 11-argument constructor. valueOfOutStock also sets the two manager
 * names and takes FROB from the JSON, while valueOf keeps the constructor's FROB of 1. billType,
 * SaleStyle and SaleStyleName are set by neither factory, so they change only through their
 * setters.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONObject;

// 销售订单
public class SaleOrder implements Serializable{

	private static final long serialVersionUID = 2974990830874167423L;

	private int orderID;
	private String orderNo;
	private int acctID;
	private int customerID;
	private String customerName;
	private String deliverDate;
	private String soDate;
	private String employee;
	private double amount;
	private int isOverDue;
	/**
	 * This is a boxed Boolean that starts as false, so getbSelect returns false, not null, until
	 * setbSelect is called.
	 */
	private Boolean bSelect = false;
	private int CheckStatus;
	/**
	 * Neither the constructors nor the factories set this field, so it is 0 until setBillType is
	 * called. SaleStyle behaves the same way.
	 */
	private int billType;
	private String SManagerName;
	private String FManagerName;
	private int FROB;	//红蓝字标志
	private int SaleStyle;	//销售方式
	private String SaleStyleName;	//销售方式名称

	/**
	 * Leaves every field at its Java default, so FROB is 0 here, while the other constructor sets
	 * it to 1. bSelect is still false.
	 */
	public SaleOrder() 	{
	}

	/**
	 * chkStatus is stored in CheckStatus, and FROB is set to 1. The manager names, bill type and
	 * sale style are not set here.
	 */
	public SaleOrder(int orderID, String orderNo, int acctID, int customerID,
			String customerName, String deliverDate, String soDate,
			String employee, double amount, int isOverDue, int chkStatus) {
		this.orderID = orderID;
		this.orderNo = orderNo;
		this.acctID = acctID;
		this.customerID = customerID;
		this.customerName = customerName;
		this.deliverDate = deliverDate;
		this.soDate = soDate;
		this.employee = employee;
		this.amount = amount;
		this.isOverDue = isOverDue;
		this.CheckStatus = chkStatus;
		this.FROB = 1;
	}
	public Boolean getbSelect() {
		return bSelect;
	}

	public void setbSelect(Boolean bSelect) {
		this.bSelect = bSelect;
	}

	/**
	 * A missing key gives 0 for ints and "" for strings. FROB stays at the constructor's 1, and
	 * both manager names stay null.
	 */
	public static SaleOrder valueOf(JSONObject jo) {
		int orderID = jo.optInt("OrderID");
		String orderNo = jo.optString("OrderNo");
		int acctID = jo.optInt("AcctID");
		int customerID = jo.optInt("CustomerID");
		String customerName = jo.optString("CustomerName");
		String deliverDate = jo.optString("DeliverDate");
		String soDate = jo.optString("SODate");
		String employee = jo.optString("Employee");
		// A missing AllAmount gives NaN.
		double amount = jo.optDouble("AllAmount");
		int isOverDue = jo.optInt("ISOverDue");
		int CheckStatus = jo.optInt("CheckStatus");
		return new SaleOrder(orderID, orderNo, acctID, customerID, customerName, deliverDate, soDate, employee, amount,isOverDue,CheckStatus);
	}
	
	/**
	 * Reads the same header keys as valueOf, then adds SManagerName and FManagerName ("" when
	 * absent) and FROB.
	 */
	public static SaleOrder valueOfOutStock(JSONObject jo) {
		int orderID = jo.optInt("OrderID");
		String orderNo = jo.optString("OrderNo");
		int acctID = jo.optInt("AcctID");
		int customerID = jo.optInt("CustomerID");
		String customerName = jo.optString("CustomerName");
		String deliverDate = jo.optString("DeliverDate");
		String soDate = jo.optString("SODate");
		String employee = jo.optString("Employee");
		double amount = jo.optDouble("AllAmount");
		int isOverDue = jo.optInt("ISOverDue");
		int CheckStatus = jo.optInt("CheckStatus");
		SaleOrder saleOrder = new SaleOrder(orderID, orderNo, acctID, customerID, customerName, deliverDate, soDate, employee, amount,isOverDue,CheckStatus);
		saleOrder.setSManagerName(jo.optString("SManagerName"));
		saleOrder.setFManagerName(jo.optString("FManagerName"));
		// The field is written directly and replaces the constructor's 1. An absent FROB key gives
		// 0. So the same JSON without FROB yields FROB 1 from valueOf but 0 from this factory.
		saleOrder.FROB=jo.optInt("FROB");
		return saleOrder;
	}
	
	public int getOrderID() {
		return orderID;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	
	public int getAcctID() {
		return acctID;
	}
	
	public int getCustomerID() {
		return customerID;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public String getDeliverDate() {
		return deliverDate;
	}
	
	/**
	 * This getter and getSoDate below both return the same soDate field.
	 */
	public String getSODate() {
		return soDate;
	}
	
	public String getEmployee() {
		return employee;
	}
	
	public double getAmount() {
		return amount;
	}
	
	public int getIsOverDue() {
		return isOverDue;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	
	public String getSoDate() {
		return soDate;
	}

	public void setSoDate(String soDate) {
		this.soDate = soDate;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setAcctID(int acctID) {
		this.acctID = acctID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}

	public void setEmployee(String employee) {
		this.employee = employee;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setIsOverDue(int isOverDue) {
		this.isOverDue = isOverDue;
	}

	public int getCheckStatus() {
		return CheckStatus;
	}

	public void setCheckStatus(int checkStatus) {
		CheckStatus = checkStatus;
	}

	public String getSManagerName() {
		return SManagerName;
	}

	public void setSManagerName(String sManagerName) {
		SManagerName = sManagerName;
	}

	public String getFManagerName() {
		return FManagerName;
	}

	public void setFManagerName(String fManagerName) {
		FManagerName = fManagerName;
	}

	public int getBillType() {
		return billType;
	}

	public void setBillType(int billType) {
		this.billType = billType;
	}

	public int getFROB() {
		return FROB;
	}

	public void setFROB(int fROB) {
		FROB = fROB;
	}

	public int getSaleStyle() {
		return SaleStyle;
	}

	public void setSaleStyle(int saleStyle) {
		SaleStyle = saleStyle;
	}

	public String getSaleStyleName() {
		return SaleStyleName;
	}

	public void setSaleStyleName(String saleStyleName) {
		SaleStyleName = saleStyleName;
	}
}
