/*
 * Opens a named database for SQLitePlugin and runs the caller's create-table statement once per
 * helper instance, whether the file is new (onCreate) or already existed (onOpen). The outcome is
 * sent to the page's cbCreateTable callback. The created flag links the two hooks so that the
 * statement and its callback run only once for each helper.
 */
package plugin.sqlite.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.webkit.WebView;

import com.dalretra.mdm.util.JSUtil;

import mdm.plugin.base.BasePlugin;
import plugin.sqlite.base.SQLitePlugin;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * The version is fixed at 1 for every database opened here, so onUpgrade is not triggered by
	 * this helper.
	 */
	private static final int VERSION = 1;
	private String createTableSQL;
	/** 是否已执行过建表语句 */
	private boolean created;
	
	public DBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DBOpenHelper(Context context, String name,String createTableSQL,WebView currentWebView) {
		this(context, name, null, VERSION);
		this.createTableSQL = createTableSQL;
		Log.d("\u6d4b\u8bd5\u6570\u636e\u5e93","\u6d4b\u8bd5\u6570\u636e\u5e93\u4ee3\u7801DBOpenHelper");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Set before the statement runs, because SQLiteOpenHelper calls onOpen right after
		// onCreate for a new file, and the flag stops onOpen from running the statement a second
		// time.
		created = true;
		Log.d("\u6d4b\u8bd5\u6570\u636e\u5e93","\u6d4b\u8bd5\u6570\u636e\u5e93\u4ee3\u7801");
		try {
			db.execSQL(createTableSQL);
			JSUtil.loadJS(SQLitePlugin.JS_OBJ, 0, SQLitePlugin.CB_CREATETABLE, BasePlugin.DATATYPE_INT, BasePlugin.DATA_SUCCESS);
		} catch (SQLException e) {
			// 表已存在即为打开成功
			JSUtil.loadJS(SQLitePlugin.JS_OBJ, 0, SQLitePlugin.CB_CREATETABLE, BasePlugin.DATATYPE_INT,
					String.valueOf(e.getMessage()).contains("already exists") ? BasePlugin.DATA_SUCCESS : BasePlugin.DATA_FAILURE);
		}
		
	}

	/** 数据库文件已存在时onCreate不会执行，在此执行建表语句 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		if (!created) {
			// For an existing file, this is the only place the create statement and its callback
			// happen.
			onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
