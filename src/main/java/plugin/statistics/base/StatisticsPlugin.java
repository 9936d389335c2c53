/*
 * Records app usage sessions. onCreate stamps the start time, logs every stored start/end pair,
 * and schedules the statistics broadcast through AlarmUtil with the delay and period from Config.
 * onDestroy stamps the end time and stores the pair through AppStatisticsAdapter. startTime lives
 * only in this instance, so onCreate must run before onDestroy on the same object; otherwise
 * insertTime sees an empty start and skips the row.
 */
package plugin.statistics.base;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.util.common.AlarmUtil;
import mdm.plugin.util.common.DateUtil;
import mdm.plugin.util.common.DeviceUtil;
import mdm.plugin.util.common.LogUtil;

import plugin.statistics.constants.Config;
import plugin.statistics.constants.IntentAction;
import plugin.statistics.pojo.AppStartEnd;
import plugin.statistics.util.AppStatisticsAdapter;

public class StatisticsPlugin extends BasePlugin {
    private static final String TAG = StatisticsPlugin.class.getSimpleName();

    private String startTime;
    private String endTime;

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        DeviceUtil.getVersion();

        // The same yyyy-MM-dd HH:mm:ss text is what gets stored later, so both columns hold
        // formatted local times, not epoch values.
        startTime = DateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        LogUtil.i(TAG, "\u5e94\u7528\u542f\u52a8\u65f6\u95f4\uff1a" + startTime);

        // Reads the database on the calling thread; the adapter opens and closes its connection
        // around the query.
        List<AppStartEnd> usingTimes = AppStatisticsAdapter.getInstance(context).filterAllTimes();
        for (AppStartEnd appStartEnd : usingTimes) {
            LogUtil.i(TAG, "\u542f\u52a8\u65f6\u95f4\uff1a" + appStartEnd.startTime + "\uff0c\u5173\u95ed\u65f6\u95f4\uff1a" + appStartEnd.endTime);
        }

        // Passes Config's 5000 ms delay and 60000 ms period along with the action that
        // StatisticsReceiver listens for.
        AlarmUtil.getInstance().sendBroadcast(context, IntentAction.RECEIVER_STATISTICS, Config.SEND_DELAY_TIME, Config.SEND_PERIOD_TIME);
    }

    @Override
    public void onDestroy(Context context) {
        endTime = DateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        LogUtil.i(TAG, "\u5e94\u7528\u5173\u95ed\u65f6\u95f4\uff1a" + endTime);
        AppStatisticsAdapter.getInstance(context).insertTime(startTime, endTime);
    }

}
