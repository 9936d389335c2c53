/*
 * Wraps the platform location service in one process-wide instance. startLocation picks a provider
 * (GPS when null), checks it is enabled and registers the single shared listener for updates on
 * the main looper. Each fix becomes a LocationResult with only latitude and longitude and goes to
 * whichever OnGetLocResultListener was set last. startLocation always calls closeLocation first,
 * so at most one registration is live.
 */
package plugin.bmap.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import mdm.plugin.util.common.LogUtil;

import plugin.bmap.pojo.LocationResult;

/**
 * 定位管理：交由系统定位服务（android.location.LocationManager）定位，每次得到位置时回调监听器。
 */
public class LocationManager {
	private static final String TAG = LocationManager.class.getSimpleName();
	private static final LocationManager INSTANCE = new LocationManager();

	/** 定位结果监听 */
	public interface OnGetLocResultListener {
		void getLocResult(LocationResult result);
	}

	private android.location.LocationManager systemManager;
	private OnGetLocResultListener onGetLocResultListener;

	/**
	 * One listener instance for the object's lifetime, so removeUpdates in closeLocation
	 * unregisters exactly what requestLocationUpdates registered.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationResult result = new LocationResult();
			result.latitude = location.getLatitude();
			result.longitude = location.getLongitude();
			// Fixes arriving while no listener is set are dropped, not queued.
			if (onGetLocResultListener != null) {
				onGetLocResultListener.getLocResult(result);
			}
		}
	};

	private LocationManager() {
	}

	public static LocationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 开启定位，已开启的定位先关闭
	 * 
	 * @param scanSpan 定位间隔（毫秒），0为每有新位置即回调
	 * @param provider 定位来源，null为GPS
	 * @return 是否开启成功（定位来源不可用或无定位权限时失败）
	 */
	public boolean startLocation(Context context, int scanSpan, String provider) {
		closeLocation();
		String name = provider == null ? android.location.LocationManager.GPS_PROVIDER : provider;
		systemManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (!systemManager.isProviderEnabled(name)) {
				LogUtil.d(TAG, "定位来源不可用：" + name);
				return false;
			}
			// The third argument is the minimum distance; 0 means updates are limited only by the
			// scanSpan milliseconds, not by how far the device moved.
			systemManager.requestLocationUpdates(name, scanSpan, 0, locationListener, Looper.getMainLooper());
			return true;
		} catch (SecurityException e) {
			LogUtil.e(TAG, "开启定位失败", e);
			return false;
		}
	}

	/**
	 * 关闭定位
	 */
	public void closeLocation() {
		if (systemManager != null) {
			systemManager.removeUpdates(locationListener);
			// Cleared so a second closeLocation call does nothing.
			systemManager = null;
		}
	}

	public void setOnGetLocResultListener(OnGetLocResultListener l) {
		onGetLocResultListener = l;
	}
}
