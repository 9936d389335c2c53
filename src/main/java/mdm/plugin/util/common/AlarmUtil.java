/*
 * A singleton that schedules a repeating broadcast of an action string, delivered only inside this
 * app's package.
 */
package mdm.plugin.util.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时广播工具类
 */
public final class AlarmUtil {
	private static final AlarmUtil INSTANCE = new AlarmUtil();

	private AlarmUtil() {
	}

	public static AlarmUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 延迟delay毫秒后发送action广播，之后每隔period毫秒重复
	 */
	public void sendBroadcast(Context context, String action, long delay, long period) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		// Request code 0 plus FLAG_UPDATE_CURRENT means calls with the same action reuse one
		// PendingIntent, so a later call replaces the earlier schedule instead of adding a second
		// one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake the device; e.g. delay 5000 and
		// period 60000 fire 5 s from now, then every minute.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, period,
				pendingIntent);
	}
}
