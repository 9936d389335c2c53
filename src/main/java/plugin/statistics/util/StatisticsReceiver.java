/*
 * Turns the periodic statistics broadcast into a service start. When the RECEIVER_STATISTICS
 * action arrives, it sends a SERVICE_STATISTICS intent restricted to this app's package and leaves
 * the work to that service.
 */
package plugin.statistics.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mdm.plugin.util.common.LogUtil;

import plugin.statistics.constants.IntentAction;

public class StatisticsReceiver extends BroadcastReceiver {
    private static final String TAG = StatisticsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(IntentAction.RECEIVER_STATISTICS)) {
            LogUtil.i(TAG, "\u63a5\u6536\u5230\u53d1\u9001\u7edf\u8ba1\u6570\u636e\u5e7f\u64ad");
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(IntentAction.SERVICE_STATISTICS);
            // Setting the package limits matching to this app; from API 21 Android rejects service
            // intents that are fully implicit.
            serviceIntent.setPackage(context.getPackageName());
            context.startService(serviceIntent);
        }
    }
}
