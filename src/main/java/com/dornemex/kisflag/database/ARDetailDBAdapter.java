/*
 * Keeps a local table of receivable records on a connection obtained from DatabaseHelper. open()
 * must run first, because it sets db and every other method dereferences db; after that, each
 * method reopens the writable database if the connection has been closed. Rows are added one at a
 * time or as a batch inside one transaction. They are read back as Cursors (all rows, filtered by
 * balance and date, or by bill id), and are updated or removed by _id. close() closes the helper.
 */
package com.dornemex.kisflag.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.ARDetail;

import java.util.ArrayList;

// 应收明细数据库操作类
public class ARDetailDBAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String BILLID = "BillID";
	public static final String BILLTYPENAME = "BillTypeName";
	public static final String ARDATE = "ARDate";
	public static final String CURRENTAR = "CurrentAR";
	public static final String CURRENTPAID = "CurrentPaid";

	private DatabaseHelper dbHelper;
	/**
	 * Stays null until open() is called; the isOpen checks below only recover a closed connection,
	 * not a null one.
	 */
	private SQLiteDatabase db;

	public ARDetailDBAdapter(Context ctx) {
		this.dbHelper = new DatabaseHelper(ctx);
	}

	public ARDetailDBAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails. KEY_ROWID is passed as the
	 * null-column hack, which only matters for empty values, and here all five columns are always
	 * set.
	 */
	public long insert(int billID, String BillTypeName, String arDate,
			double currentAR, double currentPaid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(BILLID, billID);
		initialValues.put(BILLTYPENAME, BillTypeName);
		initialValues.put(ARDATE, arDate);
		initialValues.put(CURRENTAR, currentAR);
		initialValues.put(CURRENTPAID, currentPaid);
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db.insert(DatabaseHelper.TABLE_ARDETAIL, KEY_ROWID,
				initialValues);
	}
	
	/**
	 * Runs every insert in one transaction and returns the id of the last row inserted; an empty
	 * list inserts nothing and returns -1.
	 */
	public long insert(ArrayList<ARDetail> data) {
		long newID = -1;
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		db.beginTransaction();
		for (ARDetail ard : data) {
			int billID = ard.getBillID();
			String billTypeName = ard.getBillTypeName();
			String date = ard.getARDate();
			double currentAR = ard.getCurrentAR();
			double currentPaid = ard.getCurrentPaid();
			newID = insert(billID, billTypeName, date, currentAR, currentPaid);
		}
		// Marking the transaction successful before endTransaction is what commits the batch;
		// without this call, endTransaction rolls every insert back.
		db.setTransactionSuccessful();
		db.endTransaction();
		return newID;
	}

	public boolean delete(long rowId) {
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		// True only if at least one row with that _id was removed.
		return db.delete(DatabaseHelper.TABLE_ARDETAIL, KEY_ROWID + "=" + rowId,
				null) > 0;
	}
	
	public void delete() {
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		// Empties the table in one statement; a delete does not reset SQLite's AUTOINCREMENT
		// counter, so new _id values keep rising.
		db.execSQL("delete from " + DatabaseHelper.TABLE_ARDETAIL);
	}

	public Cursor query() {
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db.query(DatabaseHelper.TABLE_ARDETAIL, new String[] { KEY_ROWID,
				BILLID, BILLTYPENAME, ARDATE, CURRENTAR, CURRENTPAID }, null,
				null, null, null, null);
	}
	
	// 1: all, 2: not yet fully paid, 3: not fully paid and due by today
	public Cursor query(int category) {
		// Stays null for any category other than 1, 2 or 3, so such callers get null rather than
		// an empty cursor.
		Cursor c = null;
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		switch (category) {
		case 1:
			c = db.query(DatabaseHelper.TABLE_ARDETAIL, new String[] { KEY_ROWID,
					BILLID, BILLTYPENAME, ARDATE, CURRENTAR, CURRENTPAID },
					null, null, null, null, null);
			break;
		case 2:
			// Example: CurrentAR 100 and CurrentPaid 40 leave 60, so the row is kept; with
			// CurrentPaid 100 the difference is 0 and the row is left out.
			c = db.query(DatabaseHelper.TABLE_ARDETAIL, new String[] { KEY_ROWID,
					BILLID, BILLTYPENAME, ARDATE, CURRENTAR, CURRENTPAID },
					CURRENTAR + " - " + CURRENTPAID + " > 0", null, null, null, null);
			break;
		case 3:
			// ARDate is compared as text with today's string, so the date filter only orders
			// correctly when stored dates use the same sortable format that
			// Utility.nowDateString() returns.
			c = db.query(DatabaseHelper.TABLE_ARDETAIL, new String[] { KEY_ROWID,
					BILLID, BILLTYPENAME, ARDATE, CURRENTAR, CURRENTPAID },
					CURRENTAR + " - " + CURRENTPAID + " > 0 and " + ARDATE + " <= '" + Utility.nowDateString() + "'", null, null, null, null);
			break;
		}
		return c;
	}

	public Cursor query(long billID) throws SQLException {
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		// The cursor is moved to its first row before it is returned; when no row has that BillID,
		// the cursor is empty and moveToFirst simply returns false.
		Cursor mCursor =

		db.query(true, DatabaseHelper.TABLE_ARDETAIL, new String[] { KEY_ROWID,
				BILLID, BILLTYPENAME, ARDATE, CURRENTAR, CURRENTPAID },
				BILLID + "=" + billID, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Rewrites all five columns of the row with that _id and returns true only if a row was
	 * changed.
	 */
	public boolean update(long rowId, int billID, String BillTypeName,
			String arDate, double currentAR, double currentPaid) {
		ContentValues args = new ContentValues();
		args.put(BILLID, billID);
		args.put(BILLTYPENAME, BillTypeName);
		args.put(ARDATE, arDate);
		args.put(CURRENTAR, currentAR);
		args.put(CURRENTPAID, currentPaid);
		if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db.update(DatabaseHelper.TABLE_ARDETAIL, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

}
