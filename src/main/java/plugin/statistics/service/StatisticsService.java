/*
 * Sends the stored usage times to the statistics server once per start request, and clears them
 * only when the server confirms receipt. onStartCommand fills a Statistics object with device and
 * app details plus AppStatisticsAdapter.filterAllTimes(). It serializes only the @Expose fields
 * with Gson and posts the JSON as the form field "json" to Config.SERVER_URL. The asynchronous
 * handler deletes the times only when the reply's return code equals Config.SUCCESS_CODE. Any
 * other code, an unparsable reply or a network failure leaves the times for the next run.
 */
package plugin.statistics.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.dalretra.mdm.constants.Constants;
import com.dalretra.mdm.error.mail.sender.MailACRASender;
import com.google.gson.GsonBuilder;

import mdm.plugin.util.common.DeviceUtil;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.net.AsyncHttpClient;
import mdm.plugin.util.net.AsyncHttpResponseHandler;
import mdm.plugin.util.net.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.statistics.constants.Config;
import plugin.statistics.pojo.Statistics;
import plugin.statistics.util.AppStatisticsAdapter;

/**
 * 发送统计数据的服务：把保存的使用时间发送到统计服务器，服务器返回成功后清除
 */
public class StatisticsService extends Service {
    private static final String TAG = StatisticsService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Final because the response callbacks run after this method has returned and must reach
        // the same adapter.
        final AppStatisticsAdapter adapter = AppStatisticsAdapter.getInstance(this);
        Statistics statistics = new Statistics();
        statistics.IMEI = MailACRASender.getIMEI();
        statistics.phoneModel = Build.MODEL;
        statistics.platformType = "0";
        statistics.osVersion = DeviceUtil.getVersion();
        statistics.appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        try {
            statistics.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "\u83b7\u53d6\u7248\u672c\u53f7\u5931\u8d25", e);
        }
        statistics.MDMVersion = Constants.MDM_VERSION_CODE;
        statistics.usingTimes = adapter.filterAllTimes();

        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(statistics);
        LogUtil.i(TAG, "\u53d1\u9001\u7edf\u8ba1\u6570\u636e\uff1a" + json);
        RequestParams params = new RequestParams();
        params.put("json", json);
        new AsyncHttpClient().post(Config.SERVER_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // optInt gives 0 when the key is missing, so a reply without a return code
                    // counts as success only if SUCCESS_CODE is 0.
                    if (new JSONObject(content).optInt(Config.RETURN_CODE) == Config.SUCCESS_CODE) {
                        adapter.deleteAllTimes();
                    } else {
                        LogUtil.i(TAG, "\u7edf\u8ba1\u6570\u636e\u672a\u88ab\u63a5\u6536\uff1a" + content);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "\u7edf\u8ba1\u670d\u52a1\u5668\u8fd4\u56de\u65e0\u6548\uff1a" + content, e);
                }
                // stopSelf(startId) stops the service only if this was the latest start request,
                // so a newer request that arrived meanwhile keeps it running.
                stopSelf(startId);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtil.e(TAG, "\u7edf\u8ba1\u6570\u636e\u53d1\u9001\u5931\u8d25", error);
                stopSelf(startId);
            }
        });
        // The system does not restart the service if it is killed; unsent times stay stored and go
        // out with the next start.
        return START_NOT_STICKY;
    }
}
