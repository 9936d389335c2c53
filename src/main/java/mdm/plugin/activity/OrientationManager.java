package mdm.plugin.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

/**
 * 全局的页面的旋转控制器
 * 
 * 
 */
public final class OrientationManager {
	/**
	 * 日志标识
	 */
	public static final String TAG = "OrientationManager";

	/**
	 * 判断当前Activity是否为竖屏模式
	 * 
	 * @param ctx
	 * 
	 * @return 是竖屏模式返回真，否则返回假
	 */
	public static final boolean isPortraitMode(Activity ctx) {
		// A null activity is reported as portrait, after the error log.
		boolean isPortrait = true;
		if (null != ctx) {
			// Checks the requested orientation, not the physical one; sensor portrait (set by
			// gotoPortrait) counts as portrait, full sensor or unspecified requests do not.
			int curOrientation = ctx.getRequestedOrientation();
			isPortrait = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == curOrientation)
					|| (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == curOrientation)
					|| (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == curOrientation);
		} else {
			Log.e(TAG,
					"Error: Check orientation fail by invalid parameter");
		}
		return isPortrait;
	}

	/**
	 * 切换成为竖屏
	 * 
	 * @param ctx
	 */
	public static final void gotoPortrait(Activity ctx) {
		// Below Gingerbread the call is skipped and the orientation stays unchanged; a null
		// activity is ignored.
		if ((null != ctx) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/**
	 * 切换成为全传感模式
	 * 
	 * @param ctx
	 */
	public static final void gotoFullSensorMode(Activity ctx) {
		if ((null != ctx) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}
}
