/*
 * Owns the local crash database file and its single ERROR table, inserting one row per crash and
 * reading back the newest. The create statement is split across two strings that onCreate joins,
 * so the column list lives only in the second string and must stay in step with the insert and
 * select statements. Rows are ranked by compareId, which the caller fills with a millisecond clock
 * value.
 */
package com.dalretra.mdm.error.mail.sender;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CrashSQLiteOpenHelper extends SQLiteOpenHelper {
	private static String dbname = "error.db";
	/**
	 * Ends with a comma on purpose; the column list in the next field completes the statement.
	 */
	private String create_table_sql = "CREATE TABLE IF NOT EXISTS ERROR(ID INTEGER PRIMARY KEY AUTOINCREMENT,";
	private String sql = "phoneModel TEXT,appVersion TEXT,appName TEXT,osVersion TEXT,platformType INTEGER,mdmVersion TEXT,imei TEXT,errorTime TEXT,trace TEXT,compareId INTEGER)";

	public CrashSQLiteOpenHelper(Context context) {
		// The version is 1 and onUpgrade is empty, so a change to the column strings only takes
		// effect where the database file is created fresh, since onCreate runs only then.
		super(context, dbname, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(create_table_sql + sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void addsql(CrashData crashData, long compareId) {
		SQLiteDatabase sqlDatabase = this.getWritableDatabase();
		// Placeholders bind in array order, so the array below must list the fields in the same
		// order as the column names here.
		String sqlString = "INSERT INTO ERROR (phoneModel,appVersion,appName,osVersion,platformType,mdmVersion,imei,errorTime,trace,compareId) VALUES(?,?,?,?,?,?,?,?,?,?)";
		Object[] objects = new Object[] { crashData.phoneModel,
				crashData.appVersion, crashData.appName, crashData.osVersion,
				crashData.platformType, crashData.mdmVersion, crashData.imei,
				crashData.errorTime, crashData.trace, compareId };
		sqlDatabase.execSQL(sqlString, objects);
	}

	/*
	 * 查询compareId最大的一条记录，无记录时返回null
	 */
	public CrashData querysql() {
		CrashData crashData = new CrashData();
		SQLiteDatabase sqlDatabase = this.getReadableDatabase();
		// SQLite returns a single row for this aggregate and takes the bare columns from the row
		// holding the largest compareId, so the fields read below belong to the newest crash.
		String sqlString = "SELECT phoneModel,appVersion,appName,osVersion,platformType,mdmVersion,imei,errorTime,trace,MAX(compareId) as compareId FROM ERROR";
		Cursor queryCursor = sqlDatabase.rawQuery(sqlString, null);

		if (queryCursor != null && queryCursor.moveToNext()) {
			crashData.appName = queryCursor.getString(queryCursor
					.getColumnIndex("appName"));
			crashData.appVersion = queryCursor.getString(queryCursor
					.getColumnIndex("appVersion"));
			crashData.errorTime = queryCursor.getString(queryCursor
					.getColumnIndex("errorTime"));
			crashData.imei = queryCursor.getString(queryCursor
					.getColumnIndex("imei"));
			crashData.mdmVersion = queryCursor.getString(queryCursor
					.getColumnIndex("mdmVersion"));
			crashData.osVersion = queryCursor.getString(queryCursor
					.getColumnIndex("osVersion"));
			crashData.phoneModel = queryCursor.getString(queryCursor
					.getColumnIndex("phoneModel"));
			// compareId is selected but not copied, since the data class has no field for it.
			crashData.platformType = queryCursor.getInt(queryCursor
					.getColumnIndex("platformType"));
			crashData.trace = queryCursor.getString(queryCursor
					.getColumnIndex("trace"));	
			queryCursor.close();
		} else {
			return null;
		}
		return crashData;
	}
}
