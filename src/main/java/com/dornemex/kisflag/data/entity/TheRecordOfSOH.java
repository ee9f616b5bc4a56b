/*
 * Serializable bean for a draft bill head, with one field per column and a getter and setter each
 * that do nothing else. Its text fields start as "" and FROB as 1, while CustId and SaleStyle
 * start at 0. A head filled from no row therefore still yields non-null texts.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

/**
 * Head of a bill saved as a local draft (table HRecordOfSO). A blank head (no matching row)
 * keeps the defaults below, which the cart copies into its BillHead.
 */
public class TheRecordOfSOH implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized heads readable across builds that leave the fields
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String BillCode = "";
	private String BillDate = "";
	private String CustName = "";
	private int CustId;
	private int FROB = 1;
	private String Mark = "";
	private int SaleStyle;
	private String SaleStyleName = "";

	public String getBillCode() {
		return BillCode;
	}

	public void setBillCode(String billCode) {
		BillCode = billCode;
	}

	public String getBillDate() {
		return BillDate;
	}

	public void setBillDate(String billDate) {
		BillDate = billDate;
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

	public int getFROB() {
		return FROB;
	}

	public void setFROB(int fROB) {
		FROB = fROB;
	}

	public String getMark() {
		return Mark;
	}

	public void setMark(String mark) {
		Mark = mark;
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
