/*
 * Runs a Runnable on the main thread, whatever kind of Context the caller holds.
 */
package mdm.plugin.util.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Activity相关工具类
 */
public final class ActivityUtil {

	private ActivityUtil() {
	}

	/**
	 * 在UI线程中执行：Activity用runOnUiThread，其它Context投递到主线程
	 */
	public static void runOnUIThread(Context context, Runnable runnable) {
		// For an Activity, runOnUiThread decides by itself; for other Contexts, comparing loopers
		// runs the task at once on the main thread and posts it to a main-looper Handler from any
		// other thread.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(runnable);
		} else if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
