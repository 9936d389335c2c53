/*
 * Reads device facts: the package name, the screen size in pixels, the status-bar height and the
 * OS release string.
 */
package mdm.plugin.util.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息工具类
 */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	/**
	 * @return 当前应用包名
	 */
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * @return 屏幕宽度（像素）
	 */
	public static int getDeviceWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * @return 屏幕高度（像素）
	 */
	public static int getDeviceHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/**
	 * @return 顶部状态栏高度（像素），取不到时为0
	 */
	public static int getStatusBarTop(Context context) {
		// Looks up the platform's status_bar_height dimension by name; getIdentifier gives 0 when
		// the name is unknown, so 0 is returned instead of throwing.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * @return 设备操作系统版本
	 */
	public static String getVersion() {
		// This is the user-visible release string, such as "13", not the integer API level.
		return Build.VERSION.RELEASE;
	}
}
