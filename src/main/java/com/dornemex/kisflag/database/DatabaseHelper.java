/*
 * Owns the on-device SQLite database and the schema of its three tables. Android's
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when DATABASE_VERSION is above
 * the stored version, and both paths go through createTable. The static helpers work apart from
 * any helper instance: they open the database file by its path, run one raw statement and close
 * the connection again.
 */
package com.dornemex.kisflag.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravevex.utils.AndroidUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "KisFlagSaler";
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes all three tables.
	 */
	public static final int DATABASE_VERSION = 10;
	public static final String TABLE_ARDETAIL = "ARDetail";
	public static final String TABLE_RECORDOFSO = "RecordOfSO";
	public static final String TABLE_HRECORDOFSO = "HRecordOfSO";
	/**
	 * The _id autoincrement key is the KEY_ROWID column that ARDetailDBAdapter reads, updates and
	 * deletes by.
	 */
	public static final String CREATE_TABLE_ARDETAIL = "create table if not exists "
			+ TABLE_ARDETAIL
			+ "("
			+ "_id INTEGER primary key autoincrement, "
			+ "BillID INTEGER, BillTypeName TEXT, ARDate TEXT, CurrentAR REAL, CurrentPaid REAL);";
	public static final String CREATE_TABLE_RECORDOFSO = "create table if not exists "
			+ TABLE_RECORDOFSO
			+ "("
			+ "_id INTEGER primary key autoincrement, "
			+ "MaterialID INTEGER, MaterialName TEXT, MaterialNo TEXT, UnitID INTEGER, "
			+ " Unit Text, Price REAL, Qty REAL, OtherPropertyID INTEGER, OtherProperty Text, DeliverDate TEXT,Model TEXT"
			+ ", CurrentAccount INTEGER,BillCode TEXT,SecUnitIDName TEXT,SecCoefficient TEXT, SecUnitID INTEGER,"
			+ "SecUnitIDQty REAL,Coefficient REAL, StockID INTEGER, "
			+ " StockName Text, StockspID INTEGER, "
			+ " StockspName Text, "
			+ " BatchNO Text,"
			+ "SPGroupID  INTEGER,"
			+ "Note Text);";
	
	public static final String CREATE_TABLE_HRECORDOFSO = "create table if not exists "
			+ TABLE_HRECORDOFSO
			+ "("
			+ "_id INTEGER primary key autoincrement, "
			+ "BillCode TEXT,"
			+ "BillDate TEXT,"
			+ "NeedCommit INTEGER,"
			+ "CustName TEXT,"
			+ "CustId INTEGER, "
			+ "BillType INTEGER,"
			+ "UserId TEXT,"
			+ "CustNum TEXT,"
			+ "FROB INTEGER,"
			+ "Mark TEXT,"
			+ "SaleStyleName TEXT,"
			+ "SaleStyle INTEGER"
			+ ");";
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: every table is dropped and then recreated empty, so all local
		// rows are lost on an upgrade.
		dropTable(db);
		createTable(db);
	}

	/**
	 * Because each statement says "if not exists", this runs without error on a database that
	 * already has some of the tables.
	 */
	public void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_ARDETAIL);
		db.execSQL(CREATE_TABLE_RECORDOFSO);
		db.execSQL(CREATE_TABLE_HRECORDOFSO);
	}

	public void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARDETAIL + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDOFSO + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HRECORDOFSO + ";");
	}
	
	/**
	 * Resolves the file path through AndroidUtils.getContext() rather than through a context
	 * passed in, so it can be called from static code.
	 */
	public static String GetDBFullPath() {
		return AndroidUtils.getContext().getDatabasePath(DATABASE_NAME).getPath();
	}

	/**
	 * Opens a new connection on each call, separate from the one SQLiteOpenHelper manages, and
	 * creates the file if it is not there yet; the caller must close it.
	 */
	public static SQLiteDatabase openDb() {
		return SQLiteDatabase.openOrCreateDatabase(
				GetDBFullPath(), null);
	}

	/**
	 * Returns false when the statement failed.
	 */
	public static boolean ExecSQL(String sqlStr) {
		// The statement is logged before it runs, and the finally block closes the connection on
		// success and failure alike.
		showSql(sqlStr);
		SQLiteDatabase sqliteDB = openDb();
		try {
			sqliteDB.execSQL(sqlStr);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			sqliteDB.close();
		}
	}

	/**
	 * Logs at debug level under the tag strSql.
	 */
	private static void showSql(String sql) {
		Log.d("strSql", sql);
	}
}
