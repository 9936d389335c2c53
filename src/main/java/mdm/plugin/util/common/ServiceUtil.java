/*
 * Reports whether a service with the given class name is among the services the system lists as
 * running.
 */
package mdm.plugin.util.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 后台服务工具类
 */
public final class ServiceUtil {

	private ServiceUtil() {
	}

	/**
	 * @param className 服务类全名
	 * @return 该服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry; on newer platform versions the list covers only
		// the caller's own services.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// The full class name must match exactly, and className must not be null.
				if (info.service != null && className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
