/*
 * Wraps android.util.Log behind a process-wide switch: verbose, debug and info are dropped when
 * isDebug is false, while warnings and errors are always written.
 */
package mdm.plugin.util.common;

import android.util.Log;

/**
 * 日志工具类：debug包输出全部级别，release包只输出警告和错误
 */
public final class LogUtil {
	/**
	 * Defaults to true, so every level is logged until setIsDebug(false) is called.
	 */
	private static boolean isDebug = true;

	private LogUtil() {
	}

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			// String.valueOf logs a null message as "null" rather than passing null on.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
