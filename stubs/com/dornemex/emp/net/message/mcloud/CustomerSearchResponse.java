package com.dornemex.emp.net.message.mcloud;

/**
 * Stand-in for the cloud sign-in client's enterprise search reply; only its Customer (one
 * enterprise: number and name) is used.
 */
public class CustomerSearchResponse {

	public static class Customer {

		private String cust3gNo;

		private String customerName;

		public Customer(String cust3gNo, String customerName) {
			this.cust3gNo = cust3gNo;
			this.customerName = customerName;
		}

		public String getCust3gNo() {
			return cust3gNo;
		}

		public String getCustomerName() {
			return customerName;
		}
	}
}
