/*
 * Customer master record with contact details and the outstanding sales amount, Serializable as a
 * whole. valueOf builds it from JSON without throwing on missing keys. Only some fields have
 * setters; the rest keep the values given to the constructor.
 */
package com.dornemex.kisflag.data.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Customer implements Serializable {
	
	private static final long	serialVersionUID	= -8728309841203338073L;
	
	/**
	 * A customerID of 0 from valueOf means the key was absent or not a number.
	 */
	private int					customerID;
	
	private String				customerNo;
	private String				customerName;
	private String				address;
	private String				employee;
	private String				contactName;
	private String				phone;
	private String				mobile;
	private String				email;
	private String				fax;
	
	// 客户销售欠款
	private double				Amount;
	
	public Customer(int customerID, String customerNo, String customerName, String address, String employee,
			String contactName, String phone, String mobile, String email, String fax, double Amount) {
		this.customerID = customerID;
		this.customerNo = customerNo;
		this.customerName = customerName;
		this.address = address;
		this.employee = employee;
		this.contactName = contactName;
		this.phone = phone;
		this.mobile = mobile;
		this.email = email;
		this.fax = fax;
		
		// 客户销售欠款
		this.Amount = Amount;
	}
	
	/**
	 * Each text field is checked with isNull first, which is true both for an absent key and for a
	 * JSON null, so a JSON null never reaches optString and every such field ends up as an empty
	 * string.
	 */
	public static Customer valueOf(JSONObject jo) {
		// optInt yields 0 when CustomerID is absent or not numeric.
		int customerID = jo.optInt("CustomerID");
		String customerNo = jo.isNull("CustomerNo") ? "" : jo.optString("CustomerNo");
		String customerName = jo.isNull("CustomerName") ? "" : jo.optString("CustomerName");
		String address = jo.isNull("Address") ? "" : jo.optString("Address");
		String employee = jo.isNull("Employee") ? "" : jo.optString("Employee");
		String contactName = jo.isNull("ContactName") ? "" : jo.optString("ContactName");
		String phone = jo.isNull("Phone") ? "" : jo.optString("Phone");
		String mobile = jo.isNull("Mobile") ? "" : jo.optString("Mobile");
		String email = jo.isNull("Email") ? "" : jo.optString("Email");
		String fax = jo.isNull("Fax") ? "" : jo.optString("Fax");
		// 客户销售欠款
		double Amount = jo.optDouble("Amount");
		// The Amount passed here is NaN when the key was absent or not numeric, since optDouble
		// defaults to NaN.
		return new Customer(customerID, customerNo, customerName, address, employee, contactName, phone, mobile, email,
				fax, Amount);
	}
	
	public double getAmount() {
		return Amount;
	}
	
	public void setAmount(double amount) {
		Amount = amount;
	}
	
	public int getCustomerID() {
		return customerID;
	}
	
	public String getCustomerNo() {
		return customerNo;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getEmployee() {
		return employee;
	}
	
	public String getContactName() {
		return contactName;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getFax() {
		return fax;
	}
	
	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}
	
	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}
	
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
