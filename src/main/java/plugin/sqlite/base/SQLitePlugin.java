/*
 * Bridges a page's JavaScript to one local SQLite database at a time. createOrOpenTable builds a
 * DBOpenHelper for the named database and must run before execSQL or querySQL, because both read
 * the helper it stores. Results go back as calls on the tmbSqlite object. The create and exec
 * callbacks receive a success or failure integer, while querySQL turns every row into a JSON array
 * text and passes it as a JSON-typed argument.
 */
package plugin.sqlite.base;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dalretra.mdm.util.JSUtil;

import mdm.plugin.base.BasePlugin;

import plugin.sqlite.util.DBOpenHelper;

/**
 * javascript数据库处理类
 */
public class SQLitePlugin extends BasePlugin{
	/** javascript 驱动类 */
	public static final String JS_OBJ = "tmbSqlite";
    /** 创建或打开数据库表 */
    public static final String CB_CREATETABLE = "cbCreateTable";
    /** 执行sql方法  */
    public static final String CB_EXECUTESQL = "cbExecSQL";
    /** 查询sql方法  */
    public static final String CB_QUERYSQL = "cbQuerySQL";
	/** 数据库帮助类  */
	private DBOpenHelper mDBOpenHelper;
	
	@JavascriptInterface
	/**
	 * 创建或打开数据库表
	 * @param databaseName 数据库名称
	 * @param createTableSQL 创建表的sql
	 */
    public void createOrOpenTable(final String databaseName, final String createTableSQL) {
		// Closes the previous helper so that switching to another database does not leave the old
		// connection open.
		if (mDBOpenHelper != null) {
			mDBOpenHelper.close();
		}
		mDBOpenHelper = new DBOpenHelper(getContext(), databaseName, createTableSQL, getWebView());
		try {
			// 打开数据库时由DBOpenHelper执行建表语句并回调结果
			mDBOpenHelper.getWritableDatabase();
		} catch (SQLException e) {
			// Success and the other failure cases are reported from DBOpenHelper's onCreate; this
			// branch covers only an open that throws before those hooks report.
			JSUtil.loadJS(JS_OBJ, 0, CB_CREATETABLE, DATATYPE_INT, DATA_FAILURE);
		}
	}
	
	@JavascriptInterface
	/**
	 * 执行sql方法
	 * @param addRecordSQL 添加记录sql
	 */
	public void execSQL(final String addRecordSQL){
		// Requires createOrOpenTable to have run first, since mDBOpenHelper is otherwise null.
		SQLiteDatabase sqlDatabase = mDBOpenHelper.getWritableDatabase();
		try {
			// Runs one statement and returns no rows, so the callback only learns whether SQLite
			// accepted it.
			sqlDatabase.execSQL(addRecordSQL);
			JSUtil.loadJS(JS_OBJ, 0, CB_EXECUTESQL, DATATYPE_INT, DATA_SUCCESS);
		} catch (SQLException e) {
			JSUtil.loadJS(JS_OBJ, 0, CB_EXECUTESQL, DATATYPE_INT, DATA_FAILURE);
		}
	}
	
	@JavascriptInterface
	/**
	 * 查询sql方法
	 * @param querySQL 查询记录的sql
	 * @param selectionArgs 查询参数
	 */
	@SuppressLint("NewApi")
	public void querySQL(final String querySQL, final String[] selectionArgs) {
		// Same precondition as execSQL: createOrOpenTable must have set mDBOpenHelper. The
		// selectionArgs fill the ? placeholders in querySQL in order.
		SQLiteDatabase sqlDatabase = mDBOpenHelper.getReadableDatabase();
		Cursor queryCursor = sqlDatabase.rawQuery(querySQL, selectionArgs);
		StringBuffer queryResultBuffer = new StringBuffer();
		// When no cursor comes back, no callback is sent at all.
		if (queryCursor != null) {
			queryResultBuffer.append("[");
			while (queryCursor.moveToNext()) {
				queryResultBuffer.append("{");
				String[] columnNames = queryCursor.getColumnNames();
				int type , columnIndex;

				for (int i = 0; i < columnNames.length; i++) {
					columnIndex = queryCursor.getColumnIndex(columnNames[i]);
					// The column's storage type decides how it is written: integers and floats as
					// bare numbers, NULL as the literal null, blobs as a quoted Base64 string, and
					// everything else as a quoted, escaped string.
					type = queryCursor.getType(columnIndex);
					switch (type){
						case Cursor.FIELD_TYPE_INTEGER:
							long longValue = queryCursor.getLong(queryCursor.getColumnIndex(columnNames[i]));
							queryResultBuffer.append("\"").append(columnNames[i]).append("\":")
									.append(longValue).append(",");
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							double doubleValue = queryCursor.getDouble(queryCursor.getColumnIndex(columnNames[i]));
							queryResultBuffer.append("\"").append(columnNames[i]).append("\":")
									.append(doubleValue).append(",");
							break;
						case Cursor.FIELD_TYPE_NULL:
							queryResultBuffer.append("\"").append(columnNames[i]).append("\":null,");
							break;
						// NO_WRAP keeps the Base64 text on one line, so no raw newline lands
						// inside the generated JavaScript string.
						case Cursor.FIELD_TYPE_BLOB:
							queryResultBuffer.append("\"").append(columnNames[i]).append("\":\"")
									.append(Base64.encodeToString(queryCursor.getBlob(columnIndex), Base64.NO_WRAP)).append("\",");
							break;
						default:
							String stringValue = queryCursor.getString(queryCursor.getColumnIndex(columnNames[i]));
							queryResultBuffer.append("\"").append(columnNames[i]).append("\":\"")
									.append(escape(stringValue)).append("\"").append(",");
					}
				}
				// Drops the comma after the last column, e.g. {"id":1,"name":"a", becomes
				// {"id":1,"name":"a" before the closing brace is added.
				queryResultBuffer.deleteCharAt(queryResultBuffer.length() - 1);
				queryResultBuffer.append("}").append(",");
			}
			queryCursor.close();
			// 没有记录时保留开头的"["
			if (queryResultBuffer.charAt(queryResultBuffer.length() - 1) == ',') {
				queryResultBuffer.deleteCharAt(queryResultBuffer.length() - 1);
			}
			// Two rows give [{"id":1},{"id":2}], and no rows give [].
			queryResultBuffer.append("]");
			Log.d("\u6d4b\u8bd5\u4ee3\u7801","\u6d4b\u8bd5\u4ee3\u7801queryResultBuffer"+queryResultBuffer.toString());
			// Uses the local loadJS so the array text goes in unquoted and the page receives it as
			// an array literal rather than as a string.
			loadJS(JS_OBJ, 0, CB_QUERYSQL, DATATYPE_JSON, queryResultBuffer.toString());
		}
	}

	/**
	 * 转义字符串值，避免破坏拼接出的javascript
	 */
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again; for example a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Builds javascript:obj.callbackName(opCode,dataType,data) with data inserted verbatim. For
	 * example, ("tmbSqlite", 0, "cbQuerySQL", t, "[]") gives
	 * javascript:tmbSqlite.cbQuerySQL(0,t,[]).
	 */
	private static void loadJS(String obj, int opCode, String callbackName, int dataType, String data) {
		StringBuilder js = new StringBuilder();
		js.append("javascript:").append(obj);
		js.append(".").append(callbackName).append("(");
		js.append(opCode).append(",").append(dataType);
		js.append(",").append(data).append(")");
		JSUtil.executeJS(js.toString());
	}

}
