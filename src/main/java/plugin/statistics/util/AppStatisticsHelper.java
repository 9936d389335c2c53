/*
 * Defines the app_using_statistics database with one table of usage sessions: a text _id primary
 * key, a non-null startTime text column and an endTime text column. onCreate builds that table.
 * onUpgrade rebuilds it by copying its rows into a temporary table, dropping and recreating the
 * main table, copying the rows back, and dropping the temporary table. Each SQL string comes from
 * a private builder that logs it before returning.
 */
package plugin.statistics.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.db.SQL;

public class AppStatisticsHelper extends SQLiteOpenHelper implements SQL {
    private static final String TAG = AppStatisticsHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "app_using_statistics";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing files the next time
     * they are opened.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME_STATISTICS = "using_statistics_table";            //统计表
    public static final String TABLE_NAME_STATISTICS_TMP = "using_statistics_temp_table";   //临时表

    public static final String START_TIME = "startTime";//开始时间字段
    public static final String END_TIME = "endTime";    //结束时间字段

    public AppStatisticsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private String getStatisticsCreateSQL() {
        StringBuilder sb = new StringBuilder();
        // Produces CREATE TABLE IF NOT EXISTS using_statistics_table(_id text primary key,
        // startTime text not null, endTime text); and IF NOT EXISTS makes it a no-op when the
        // table is already there.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_STATISTICS);
        sb.append("(").append("_id").append(" ").append("text").append(" ").append("primary key").append(", ");
        sb.append(START_TIME).append(" ").append("text").append(" ").append("not null").append(", ");
        sb.append(END_TIME).append(" ").append("text").append(");");
        LogUtil.i(TAG, "APP\u4f7f\u7528\u7edf\u8ba1\u5efa\u8868SQL\uff1a" + sb.toString());
        return sb.toString();
    }

    /**
     * Must keep the same columns, in the same order, as the main table, because both copy
     * statements use select * and match columns by position.
     */
    private String getStatisticsTmpCreateSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_STATISTICS_TMP);//拼接建表语句
        sb.append("(").append("_id").append(" ").append("text").append(" ").append("primary key").append(", ");
        sb.append(START_TIME).append(" ").append("text").append(" ").append("not null").append(", ");
        sb.append(END_TIME).append(" ").append("text").append(");");
        LogUtil.i(TAG, "APP\u4f7f\u7528\u7edf\u8ba1\u4e34\u65f6\u8868\u5efa\u8868SQL\uff1a" + sb.toString());
        return sb.toString();
    }

    private String getStatisticsDropSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME_STATISTICS);
        LogUtil.i(TAG, "APP\u4f7f\u7528\u7edf\u8ba1\u5220\u9664\u8868SQL\uff1a" + sb.toString());
        return sb.toString();
    }

    private String getStatisticsTmpDropSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME_STATISTICS_TMP);
        LogUtil.i(TAG, "APP\u4f7f\u7528\u7edf\u8ba1\u5220\u9664\u8868SQL\uff1a" + sb.toString());
        return sb.toString();
    }

    /**
     * Copies whole rows by position; this works only while the two tables share the same column
     * layout.
     */
    private String getCopyDataToTmpSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(TABLE_NAME_STATISTICS_TMP).append(" ");//拼接sql语句
        sb.append("select * from ").append(TABLE_NAME_STATISTICS);
        LogUtil.i(TAG, "\u590d\u5236\u8001\u7684\u6570\u636e\u8868\u4e2d\u6570\u636e\u5230\u4e34\u65f6\u8868SQL\uff1a" + sb.toString());
        return sb.toString();
    }

    private String getCopyDataToNewSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(TABLE_NAME_STATISTICS).append(" ");//拼接sql语句
        sb.append("select * from ").append(TABLE_NAME_STATISTICS_TMP);
        LogUtil.i(TAG, "\u590d\u5236\u4e34\u65f6\u8868\u4e2d\u6570\u636e\u5230\u65b0\u7684\u6570\u636e\u8868SQL\uff1a" + sb.toString());
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "APP\u4f7f\u7528\u7edf\u8ba1\u6570\u636e\u5e93\u521b\u5efa");
        db.execSQL(getStatisticsCreateSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "APP\u4f7f\u7528\u7edf\u8ba1\u6570\u636e\u5e93\u66f4\u65b0");
        LogUtil.i(TAG, "\u8001\u7684\u6570\u636e\u5e93\u7248\u672c\uff1a" + oldVersion);
        LogUtil.i(TAG, "\u65b0\u7684\u6570\u636e\u5e93\u7248\u672c\uff1a" + newVersion);
        // The order matters: the temporary table must exist and be filled before the drop, or
        // every stored session would be lost.
        db.execSQL(getStatisticsTmpCreateSQL());
        db.execSQL(getCopyDataToTmpSQL());
        db.execSQL(getStatisticsDropSQL());
        // The main table is recreated here with the current definition, so a column change in
        // getStatisticsCreateSQL takes effect at this step.
        db.execSQL(getStatisticsCreateSQL());
        db.execSQL(getCopyDataToNewSQL());
        // Dropped last, after the rows are back in the main table, so no temporary table remains
        // in the file.
        db.execSQL(getStatisticsTmpDropSQL());
    }
}
