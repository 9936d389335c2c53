/*
 * Stores and reads app usage sessions in the statistics database through one process-wide
 * instance. Each public call opens the shared db field from the helper, performs a single insert,
 * query or delete, then closes db and sets it to null, so no connection stays open between calls.
 * The private getAllCursor works only while a caller has db open.
 */
package plugin.statistics.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mdm.plugin.util.common.LogUtil;

import plugin.statistics.pojo.AppStartEnd;

public class AppStatisticsAdapter {

    public final static String TAG = AppStatisticsAdapter.class.getSimpleName();

    private static AppStatisticsAdapter instance = null;
    /**
     * Non-null only during a public call; the open methods set it and closeDB clears it.
     */
    private SQLiteDatabase db;

    /** 数据库帮助类实例 */
    private AppStatisticsHelper mDBHelper;

    private AppStatisticsAdapter(Context context) {
        // The helper keeps the context from the first getInstance call for the rest of the
        // process.
        this.mDBHelper = new AppStatisticsHelper(context);
    }

    /**
     * @param context 当前上下文对象
     * @return 返回统计数据类的唯一实例对象
     */
    public static synchronized AppStatisticsAdapter getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new AppStatisticsAdapter(context);
        }
        return instance;
    }

    /**
     * 打开读写数据库连接
     */
    private void openWriteable() throws SQLException {
        db = mDBHelper.getWritableDatabase();
    }

    /**
     * 打开只读数据库
     */
    private void openReadable() throws SQLException {
        db = mDBHelper.getReadableDatabase();
    }

    /**
     * 关闭数据库
     */
    private void closeDB() {
        if (db != null) {
            db.close();
            // Cleared so that the next call opens a fresh connection instead of reusing a closed
            // one.
            db = null;
        }
    }

    /**
     * 取出using_statistics_table表里面所有的数据
     * @return 返回包含所有行的游标指针
     */
    private Cursor getAllCursor() {
        // Every column and every row, with no filter or ordering, so rows come back in SQLite's
        // natural order.
        return db.query(AppStatisticsHelper.TABLE_NAME_STATISTICS, null, null, null, null, null, null);
    }

    /**
     * 插入一条使用时间记录
     * @param startTime 启动时间
     * @param endTime 关闭时间
     */
    public void insertTime(String startTime, String endTime) {
        // TextUtils.isEmpty treats both null and "" as empty, so a session whose start was never
        // recorded is logged and skipped.
        if (TextUtils.isEmpty(startTime)) {
            LogUtil.i(TAG, "\u8981\u63d2\u5165\u7684\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        if (TextUtils.isEmpty(endTime)) {
            LogUtil.i(TAG, "\u8981\u63d2\u5165\u7684\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        openWriteable();
        ContentValues values = new ContentValues();
        values.put(AppStatisticsHelper.START_TIME, startTime);
        values.put(AppStatisticsHelper.END_TIME, endTime);
        // Only the two time columns are set; _id is not given a value here.
        db.insert(AppStatisticsHelper.TABLE_NAME_STATISTICS, null, values);
        closeDB();
    }

    /**
     * 查询所有的统计信息
     * @return 返回所有的统计信息
     */
    public List<AppStartEnd> filterAllTimes() {
        List<AppStartEnd> usingTimes = new ArrayList<>();
        openReadable();
        Cursor cursor = getAllCursor();
        // An empty table yields an empty list, never null.
        while (cursor.moveToNext()) {
            AppStartEnd appStartEnd = new AppStartEnd();
            appStartEnd.startTime = cursor.getString(cursor.getColumnIndex(AppStatisticsHelper.START_TIME));
            appStartEnd.endTime =  cursor.getString(cursor.getColumnIndex(AppStatisticsHelper.END_TIME));
            usingTimes.add(appStartEnd);
        }
        cursor.close();
        closeDB();
        return usingTimes;
    }

    /**
     * 清除所有的统计数据
     */
    public void deleteAllTimes() {
        openWriteable();
        // Null where arguments delete every row, while the table itself is kept.
        db.delete(AppStatisticsHelper.TABLE_NAME_STATISTICS, null, null);
        LogUtil.i(TAG, "\u6e05\u9664\u6240\u6709\u7684\u7edf\u8ba1\u6570\u636e");
        closeDB();
    }

}
