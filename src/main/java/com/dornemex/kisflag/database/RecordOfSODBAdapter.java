/*
 * Saves sale lines to the SQLite table RecordOfSO and reads them back, and reads bill headers from
 * HRecordOfSO, all matched by bill code. The constructor opens a writable database through
 * DatabaseHelper. Each method reopens it if it has been closed, for example by close(), so the
 * adapter can still be used after close(). insert maps a TheRecordOfSO into ContentValues using
 * the column constants. query and querySODetail read those same rows back into two different
 * entity types. queryBillCodes and queryHead read the header table, so the constants must match
 * the table schema on both the write and the read side.
 */
package com.dornemex.kisflag.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.kisflag.data.entity.SODetail;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.data.entity.TheRecordOfSOH;

import java.util.ArrayList;

public class RecordOfSODBAdapter {
	/**
	 * insert never writes _id; only query reads it back, through setRecodeID.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MATERIALID = "MaterialID";
	public static final String COLUMN_MATERIALNO = "MaterialNo";
	public static final String COLUMN_MATERIALNAME = "MaterialName";	
	public static final String COLUMN_UNITID = "UnitID";
	public static final String COLUMN_UNIT = "Unit";
	public static final String COLUMN_PRICE = "Price";
	public static final String COLUMN_QTY = "Qty";
	public static final String COLUMN_OTHERPROPERTYID = "OtherPropertyID"; //别属性ID
	public static final String COLUMN_OTHERPROPERTY = "OtherProperty"; //别属性	
	public static final String COLUMN_DELIVERDATE = "DeliverDate"; //交货日期	
	public static final String COLUMN_MODEL = "Model";	
	/**
	 * Written by insert but read by neither query method, so it does not survive a round trip into
	 * TheRecordOfSO or SODetail.
	 */
	public static final String CURRENT_ACCOUNT="CurrentAccount";	
	public static final String COLUMN_BILLCODE = "BillCode";  //销售单据号码
	public static final String COLUMN_StockID = "StockID"; //仓库ID
	public static final String COLUMN_StockName = "StockName";
	public static final String COLUMN_StockspID = "StockspID";  //仓位ID
	public static final String COLUMN_StockspName = "StockspName";//仓位 
	public static final String COLUMN_BatchNO = "BatchNO"; //批号
	public static final String COLUMN_SPGroupID = "SPGroupID"; //装配ID
	public static final String COLUMN_SecUnitIDName= "SecUnitIDName"; //第二计算单位名称
	public static final String COLUMN_SecUnitID = "SecUnitID"; //第二计量单位ID	
	/**
	 * Stored from getSecCoefficient and read back as a string: query keeps it as text, while
	 * querySODetail parses it with Double.parseDouble.
	 */
	public static final String COLUMN_SecCoefficient = "SecCoefficient"; //第二单位换算率
	public static final String COLUMN_SecUnitIDQty = "SecUnitIDQty"; //辅助数量	
	public static final String COLUMN_Coefficient = "Coefficient"; //换算率	
	public static final String COLUMN_Note = "Note"; //备注	

	/**
	 * Replaced with a fresh writable handle by any method that finds it closed.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	
	public RecordOfSODBAdapter(Context ctx){
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closing the helper closes db. Every later call passes the isOpen check and reopens it.
	 */
	public void close() {
		dbHelper.close();		
	}	
	
	/*
	 * 插入一个销售记录
	 * @param 	记录
	 */
	public long insert(TheRecordOfSO record) {
		ContentValues values = new ContentValues();		
		values.put(COLUMN_MATERIALID, record.getMaterialID());
		values.put(COLUMN_MATERIALNO, record.getMaterialNo());
		values.put(COLUMN_MATERIALNAME, record.getMaterialName());		
		values.put(COLUMN_UNITID, record.getUnitID());		
		values.put(COLUMN_UNIT, record.getUnit());
		values.put(COLUMN_PRICE, record.getPrice());
		values.put(COLUMN_QTY, record.getQty());
		values.put(COLUMN_OTHERPROPERTYID, record.getOtherPropertyID());		
		values.put(COLUMN_OTHERPROPERTY, record.getOtherProperty());
		values.put(COLUMN_DELIVERDATE, record.getDeliverDate());		
		values.put(COLUMN_MODEL, record.getModel());		
		values.put(CURRENT_ACCOUNT,record.getCurrentAccount());
		values.put(COLUMN_BILLCODE, record.getBillCode());
		values.put(COLUMN_StockID,record.getStockID());
		values.put(COLUMN_StockName,record.getStockName());
		values.put(COLUMN_StockspID,record.getStockspID());
		values.put(COLUMN_StockspName,record.getStockspName());
		values.put(COLUMN_BatchNO,record.getBatchNO());
		values.put(COLUMN_SPGroupID,record.getSPGroupID());
		values.put(COLUMN_SecUnitIDName,record.getSecUnitIDName());
		values.put(COLUMN_SecCoefficient,record.getSecCoefficient());
		values.put(COLUMN_SecUnitID,record.getSecUnitID());
		values.put(COLUMN_SecUnitIDQty,record.getSecUnitIDQty());
		values.put(COLUMN_Coefficient,record.getCoefficient());
		values.put(COLUMN_Note,record.getNote());

		// Reopens here so that an insert after close() still works instead of failing on a closed
		// database.
		if(!db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		return db.insert("RecordOfSO", null, values);
	}
		
	/*
	 * 查询销售记录
	 * @param  sobillCode 销售单单据编号
	 * @return 销售记录列表
	 */
	public ArrayList<TheRecordOfSO> query(String sobillCode,int BillType)
	{
				
		if(!db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		
		ArrayList<TheRecordOfSO> trosList = new ArrayList<TheRecordOfSO>();	
		String strSql ="Select * From  RecordOfSO  where BillCode=?";
		Cursor c = db.rawQuery(strSql,new String[]{String.valueOf(sobillCode)});
		
		// moveToFirst returns false on an empty result, which skips the loop. The cursor is still
		// closed below.
		if (c != null && c.moveToFirst())
		{
			do {
				TheRecordOfSO tros = new TheRecordOfSO();
				// Select * returns every column, so each getColumnIndex finds its column. A column
				// missing from the table would give -1 and make the getter fail.
				tros.setRecodeID(c.getInt(c.getColumnIndex(COLUMN_ID)));
				tros.setMaterialID(c.getInt(c.getColumnIndex(COLUMN_MATERIALID)));
				tros.setMaterialName(c.getString(c.getColumnIndex(COLUMN_MATERIALNAME)));
				tros.setMaterialNo(c.getString(c.getColumnIndex(COLUMN_MATERIALNO)));
				tros.setUnitID(c.getInt(c.getColumnIndex(COLUMN_UNITID)));
				tros.setUnit(c.getString(c.getColumnIndex(COLUMN_UNIT)));
				tros.setOtherPropertyID(c.getInt(c.getColumnIndex(COLUMN_OTHERPROPERTYID)));
				tros.setOtherProperty(c.getString(c.getColumnIndex(COLUMN_OTHERPROPERTY)));
				tros.setPrice(c.getDouble(c.getColumnIndex(COLUMN_PRICE)));
				tros.setQty(c.getDouble(c.getColumnIndex(COLUMN_QTY)));
				tros.setDeliverDate(c.getString(c.getColumnIndex(COLUMN_DELIVERDATE)));
				tros.setModel(c.getString(c.getColumnIndex(COLUMN_MODEL)));
				tros.setBillCode(c.getString(c.getColumnIndex(COLUMN_BILLCODE)));
				tros.setStockID(c.getInt(c.getColumnIndex(COLUMN_StockID)));
				tros.setStockName(c.getString(c.getColumnIndex(COLUMN_StockName)));
				tros.setStockspID(c.getInt(c.getColumnIndex(COLUMN_StockspID)));
				tros.setStockspName(c.getString(c.getColumnIndex(COLUMN_StockspName)));
				tros.setBatchNO(c.getString(c.getColumnIndex(COLUMN_BatchNO)));
				tros.setSPGroupID(c.getInt(c.getColumnIndex(COLUMN_SPGroupID)));
				tros.setSecUnitIDName(c.getString(c.getColumnIndex(COLUMN_SecUnitIDName)));
				tros.setSecCoefficient(c.getString(c.getColumnIndex(COLUMN_SecCoefficient)));
				tros.setSecUnitID(c.getInt(c.getColumnIndex(COLUMN_SecUnitID)));
				tros.setSecUnitIDQty(c.getDouble(c.getColumnIndex(COLUMN_SecUnitIDQty)));
				tros.setCoefficient(c.getDouble(c.getColumnIndex(COLUMN_Coefficient)));
				tros.setNote(c.getString(c.getColumnIndex(COLUMN_Note)));
				trosList.add(tros);
			}while (c.moveToNext());
		}
		c.close();
		return trosList;
	}
	
	/*
	 * 查询销售记录 返回SODetail的arraylist的便于进行传递
	 * @param  sobillCode 销售单单据编号
	 * @return 销售明细列表
	 */
	public ArrayList<SODetail> querySODetail(String sobillCode,int BillType)
	{
		if(!db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		
		ArrayList<SODetail> detailList = new ArrayList<SODetail>();	
		String strSql ="Select * From  RecordOfSO  where BillCode=?";
		Cursor c = db.rawQuery(strSql,new String[]{String.valueOf(sobillCode)});
		
		if (c != null && c.moveToFirst())
		{
			do {
			SODetail detail = new SODetail();
			detail.setMaterialID(c.getInt(c.getColumnIndex(COLUMN_MATERIALID)));
			detail.setMaterialName(c.getString(c.getColumnIndex(COLUMN_MATERIALNAME)));
			detail.setMaterialNo(c.getString(c.getColumnIndex(COLUMN_MATERIALNO)));
			detail.setUnitID(c.getInt(c.getColumnIndex(COLUMN_UNITID)));
			detail.setUnit(c.getString(c.getColumnIndex(COLUMN_UNIT)));
			detail.setOtherPropertyID(c.getInt(c.getColumnIndex(COLUMN_OTHERPROPERTYID)));
			detail.setOtherProperty(c.getString(c.getColumnIndex(COLUMN_OTHERPROPERTY)));
			detail.setPrice(c.getDouble(c.getColumnIndex(COLUMN_PRICE)));
			detail.setQty(c.getDouble(c.getColumnIndex(COLUMN_QTY)));
			detail.setDeliverDate(c.getString(c.getColumnIndex(COLUMN_DELIVERDATE)));
			detail.setStockID(c.getInt(c.getColumnIndex(COLUMN_StockID)));
			detail.setStockName(c.getString(c.getColumnIndex(COLUMN_StockName)));
			detail.setStockspID(c.getInt(c.getColumnIndex(COLUMN_StockspID)));
			detail.setStockspName(c.getString(c.getColumnIndex(COLUMN_StockspName)));
			detail.setBatchNO(c.getString(c.getColumnIndex(COLUMN_BatchNO)));
			detail.setSPGroupID(c.getInt(c.getColumnIndex(COLUMN_SPGroupID)));
			detail.setSecUnitIDName(c.getString(c.getColumnIndex(COLUMN_SecUnitIDName)));
			// A row whose SecCoefficient is null or not numeric makes Double.parseDouble throw, so
			// the whole call throws instead of returning a list.
			detail.setSecCoefficient(Double.parseDouble(c.getString(c.getColumnIndex(COLUMN_SecCoefficient))));
			detail.setSecUnitID(c.getInt(c.getColumnIndex(COLUMN_SecUnitID)));
			detail.setSecQty(c.getDouble(c.getColumnIndex(COLUMN_SecUnitIDQty)));
			detail.setCoefficient(c.getDouble(c.getColumnIndex(COLUMN_Coefficient)));
			detail.setNote(c.getString(c.getColumnIndex(COLUMN_Note)));
			detailList.add(detail);
			
			}while (c.moveToNext());
		}
		c.close();
		return detailList;
	}
	
	/*
	 * 查询暂存单的单据编号，后存的在前
	 * @param  BillType 1销售订单，2销售出库单
	 * @return 单据编号列表
	 */
	public ArrayList<String> queryBillCodes(int BillType)
	{
		if(!db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		
		ArrayList<String> codes = new ArrayList<String>();
		Cursor c = db.rawQuery("Select BillCode From HRecordOfSO where BillType=? order by _id desc",new String[]{String.valueOf(BillType)});
		// Starting from before the first row, moveToNext visits every row and returns false at
		// once on an empty result.
		while (c.moveToNext()) {
			// Index 0 is BillCode, the only column selected.
			codes.add(c.getString(0));
		}
		c.close();
		return codes;
	}
	
	/*
	 * 查询销售表头
	 * @param  sobillCode 销售单据
	 * @return 销售表头
	 */
	public TheRecordOfSOH queryHead(String sobillCode,int BillType)
	{
		if(!db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		
		TheRecordOfSOH tros = new TheRecordOfSOH();	
		// Only BillCode goes through a constant; the other header column names are literals and
		// must match HRecordOfSO exactly.
		String strSql ="Select BillCode,BillDate,CustName,CustId,FROB,Mark ,SaleStyle,SaleStyleName "
				+ " From HRecordOfSO"
				+ " where "
				+COLUMN_BILLCODE+ "=?";		
		Cursor c = db.rawQuery(strSql,new String[]{String.valueOf(sobillCode)});		
		if (c != null && c.moveToFirst())
		{			
				do {					
					tros.setBillCode(c.getString(c.getColumnIndex("BillCode")));
					tros.setBillDate(c.getString(c.getColumnIndex("BillDate")));
					tros.setCustName(c.getString(c.getColumnIndex("CustName")));
					tros.setCustId(c.getInt(c.getColumnIndex("CustId")));
					tros.setFROB(c.getInt(c.getColumnIndex("FROB")));
					tros.setMark(c.getString(c.getColumnIndex("Mark")));
					tros.setSaleStyleName(c.getString(c.getColumnIndex("SaleStyleName")));
					tros.setSaleStyle(c.getInt(c.getColumnIndex("SaleStyle")));
				}while (c.moveToNext());			
		}
		c.close();
		return tros;
	}
}
