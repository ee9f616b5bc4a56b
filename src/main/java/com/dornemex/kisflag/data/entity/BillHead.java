/*
 * Mutable header of one sales bill, kept in public fields that screens read and write directly.
 * ClearBillHead puts every field back to its start value, including a fresh billDate, so one
 * instance can be reused for the next bill.
 */
package com.dornemex.kisflag.data.entity;

import com.dornemex.kisflag.activity.KdAppCls;

public class BillHead {
	// 单据编号
	public int    BillID       = 0;

	public String BillNo       = "";

	public String custName     = "";

	public String custNum      = "";

	public int    mbillType    = 1;

	public int    mBillCodeId  = -1;

	public String mBillCodeNo  = "";

	public String mUpdateBillNo= "";

	public String mUnCommitBillNo = "";

	public boolean isBillEdit  = false;

	public String  mark        = "";

	public int     FROB        = 1;            // 红蓝单

	public int     customerID = -1;           // 客户ID

	public String  billDate    = KdAppCls.GetTodayStr();   // 单据日期

	/**
	 * The constructor and ClearBillHead both set this to "赊销", so the empty value here is replaced
	 * before any use.
	 */
	public String  SaleStyleName = "";         // 销售类型
	
	public int SaleStyleId       = 101;        // 101:赊销

	public void ClearBillHead() {
		customerID = -1;
		billDate = KdAppCls.GetTodayStr();
		
		BillID = 0;
		BillNo     = "";
        custName     = "";
	   custNum    = "";
	   mbillType   = 1;
	   mBillCodeId =-1;
	   mBillCodeNo = "";
	   mUpdateBillNo="";
	   mUnCommitBillNo = "";
	   
	   isBillEdit  = false;
	 	mark      = "";
	 	 FROB      =1;            // 红蓝单
   	 SaleStyleName = "赊销";         // 销售类型
 		SaleStyleId       = 101;
	 }

	/**
	 * Repeats the field initializers except SaleStyleName; customerID and billDate keep their
	 * initializer values.
	 */
	public BillHead() {
		BillID=0;
		BillNo     = "";
		custName     = "";
	    custNum    = "";
	    mbillType   = 1;
	    mBillCodeId =-1;
	    mBillCodeNo = "";
	    mUpdateBillNo="";
	    mUnCommitBillNo = "";
		 isBillEdit  = false;
		  mark      = "";
		  FROB      =1;            // 红蓝单

		   SaleStyleName = "赊销";         // 销售类型
		    SaleStyleId       = 101;
	}
}
