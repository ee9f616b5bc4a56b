/*
 * Models one receivable bill together with the receipts applied to it; both this class and its
 * nested record type are Serializable. ARDetail.valueOf reads the bill fields, then hands each
 * element of the optional "Record" array to ARRecord.valueOf and collects the results in the list
 * that getRecords returns.
 */
package com.dornemex.kisflag.data.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AR当前应收
 */
public class ARDetail implements Serializable {

	private static final long serialVersionUID = -848600848357549234L;

	private String	mARDate;
	private int	mBillType;
	private String	mBillTypeName;                      // 用于列表区分应收类型
	private int	 	mBillID;
	private String	mBillNo;                            // 单据编号
	private double 	mCurrentAR;                         // AR单据金额
	private double	mCurrentPaid;                       // 已收总金额

	/**
	 * One entry per receipt; the list built by valueOf is never null but can be empty, and it can
	 * hold null where a record failed to parse.
	 */
	private ArrayList<ARRecord> records;				//  用于组建详细列表

	public String getARDate() {
		return mARDate;
	}
	
	public int getBillType() {
		return mBillType;
	}

	public String getBillTypeName() {
		return mBillTypeName;
	}
	
	public int getBillID() {
		return mBillID;
	}
	
	public String getBillNo() {
		return mBillNo;
	}
	
	public double getCurrentAR() {
		return mCurrentAR;
	}
	
	public double getCurrentPaid() {
		return mCurrentPaid;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this object.
	 */
	public ArrayList<ARRecord> getRecords() {
		return records;
	}
	
	public ARDetail(String aARDate, int aBillType, String aBillTypeName, int aBillID, String aBillNo, double aCurrentAR,
					double aCurrentPaid, ArrayList<ARRecord> aRecords) {
		
		mARDate = aARDate;
		mBillType = aBillType;
		mBillTypeName = aBillTypeName;
		mBillID = aBillID;
		mBillNo = aBillNo;
		mCurrentAR = aCurrentAR;
		mCurrentPaid = aCurrentPaid;
		records = aRecords;
	}
	
	/**
	 * The seven bill fields are required: any missing or mistyped value prints the stack trace and
	 * returns null. "Record" is optional; when it is absent the list stays empty.
	 */
	public static ARDetail valueOf(JSONObject arDetail) {
		String aARDate;
		int aBillType;
		String aBillTypeName;
		int aBillID;
		String BillNo;
		double aCurrentAR;
		double aCurrentPaid;
		
		ArrayList<ARRecord> recordList;
		try {
			aARDate = arDetail.getString("ARDate");
			aBillType = arDetail.getInt("BillType");
			aBillTypeName = arDetail.getString("BillTypeName");
			aBillID = arDetail.getInt("BillID");
			BillNo = arDetail.getString("BillNo");
			aCurrentAR = arDetail.getDouble("CurrentAR");
			aCurrentPaid = arDetail.getDouble("CurrentPaid");

			recordList = new ArrayList<ARRecord>();
			JSONArray jsonRecords = arDetail.optJSONArray("Record");
			if (jsonRecords != null) {
				int len = jsonRecords.length();
				for (int i = 0; i < len; ++i) {
					// A non-object element throws and fails the whole bill, while a bad field
					// inside a record only yields a null entry, because ARRecord.valueOf catches
					// its own errors.
					recordList.add(ARRecord.valueOf(jsonRecords.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new ARDetail(aARDate, aBillType, aBillTypeName, aBillID, BillNo, aCurrentAR,
							aCurrentPaid, recordList);
	}

	/**
	 * One receipt applied to the bill: its date, receipt bill number and amount.
	 */
	public static class ARRecord implements Serializable {

		private static final long serialVersionUID = 1L;

		private String mReceiptedDate;
		private String mReceiptedBillNo;
		private double mReceiptedAmount;

		public String getReceiptedDate() {
			return mReceiptedDate;
		}
		
		public String getReceiptedBillNo() {
			return mReceiptedBillNo;
		}

		public double getReceiptedAmount() {
			return mReceiptedAmount;
		}
		
		public ARRecord(String aReceiptedDate, String aReceiptedBillNo, double aReceiptedAmount) {
			mReceiptedDate = aReceiptedDate;
			mReceiptedBillNo = aReceiptedBillNo;
			mReceiptedAmount = aReceiptedAmount;
		}
		
		/**
		 * Returns null, after logging, if any of the three keys is missing or cannot be converted.
		 */
		public static ARRecord valueOf(JSONObject arRecord) {
			String receiptedDate;
			String receiptedBillNo;
			double receiptedAmount;
			try {
				receiptedDate = arRecord.getString("ReceiptedDate");
				receiptedBillNo = arRecord.getString("ReceiptedBillNo");
				receiptedAmount = arRecord.getDouble("ReceiptedAmount");
			} catch (Exception e) {
				Log.i("ARRecord", "Error parsing JSON ARDetail object");
				return null;
			}
			
			return new ARRecord(receiptedDate, receiptedBillNo, receiptedAmount);
		}

		
	}
	
}
