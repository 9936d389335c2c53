/*
 * Turns a city plus an address into coordinates, or coordinates into an address, through
 * android.location.Geocoder, and hands the first match to one registered listener on the main
 * thread. Results are wrapped in the map SDK's GeoCodeResult and ReverseGeoCodeResult types.
 * Listeners are set separately, and a new search does not cancel an older one, so overlapping
 * searches report in the order they finish.
 */
package plugin.bmap.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.IOException;
import java.util.List;

import mdm.plugin.util.common.LogUtil;

/**
 * 地理编码管理：交由系统地理编码服务（android.location.Geocoder）检索，结果在主线程回调监听器。
 */
public class GeoCoderManager {
	private static final String TAG = GeoCoderManager.class.getSimpleName();
	private static final GeoCoderManager INSTANCE = new GeoCoderManager();

	/** 地址检索经纬度结果监听 */
	public interface OnGeoResultListener {
		void getGeoResult(GeoCodeResult result);
	}

	/** 经纬度检索地址结果监听 */
	public interface OnReverseGeoResultListener {
		void getReverseGeoResult(ReverseGeoCodeResult result);
	}

	private OnGeoResultListener onGeoResultListener;
	private OnReverseGeoResultListener onReverseGeoResultListener;

	private GeoCoderManager() {
	}

	public static GeoCoderManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 根据城市和地址检索经纬度
	 */
	public void geoCode(Context context, String city, String address) {
		// City and address are joined with no separator, e.g. "CityA" and "Road 1" become
		// "CityARoad 1"; the zero coordinates are unused on this path.
		search(new Geocoder(context), city + address, 0, 0);
	}

	/**
	 * 根据经纬度检索地址
	 */
	public void reverseGeoCode(Context context, double longitude, double latitude) {
		// Callers pass longitude first, but search and Geocoder take latitude first, hence the
		// swap.
		search(new Geocoder(context), null, latitude, longitude);
	}

	/**
	 * 检索：name不为null时按地址检索经纬度，否则按经纬度检索地址。系统API 33起用异步接口，之前在后台线程检索。
	 */
	private void search(final Geocoder geocoder, final String name, final double latitude, final double longitude) {
		// From API 33 the listener-based Geocoder calls are used; errors there are only logged,
		// and no listener is told.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					deliver(name != null, addresses);
				}

				@Override
				public void onError(String errorMessage) {
					LogUtil.e(TAG, "地理编码检索失败：" + errorMessage);
				}
			};
			if (name != null) {
				// maxResults is 1 because deliver uses only the first address.
				geocoder.getFromLocationName(name, 1, listener);
			} else {
				geocoder.getFromLocation(latitude, longitude, 1, listener);
			}
			return;
		}
		// Before API 33 the blocking lookup runs on a new thread, so the caller is never held up
		// by the search.
		new Thread() {
			@Override
			public void run() {
				try {
					deliver(name != null, name != null ? geocoder.getFromLocationName(name, 1)
							: geocoder.getFromLocation(latitude, longitude, 1));
				} catch (IOException e) {
					// On IOException, such as no network or no geocoding service, only a log entry
					// is made and no callback follows.
					LogUtil.e(TAG, "地理编码检索失败", e);
				}
			}
		}.start();
	}

	/**
	 * 在主线程把第一条检索结果交给对应的监听器，没有结果时只记日志
	 */
	private void deliver(final boolean geo, List<Address> addresses) {
		// A null or empty list ends here without a callback, so listeners never hear of a miss.
		if (addresses == null || addresses.isEmpty()) {
			LogUtil.d(TAG, "地理编码没有检索到结果");
			return;
		}
		final Address address = addresses.get(0);
		// Posting to the main looper lets listeners update views directly, whichever thread the
		// geocoder reported on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The listener fields are read when the post runs, so a listener set after the
				// search started still gets the result.
				if (geo && onGeoResultListener != null) {
					onGeoResultListener.getGeoResult(
							new GeoCodeResult(new LatLng(address.getLatitude(), address.getLongitude())));
				} else if (!geo && onReverseGeoResultListener != null) {
					// Only the first address line is passed on, and it may be null when the
					// geocoder gives no lines.
					onReverseGeoResultListener.getReverseGeoResult(new ReverseGeoCodeResult(address.getAddressLine(0)));
				}
			}
		});
	}

	public void setOnGeoResultListener(OnGeoResultListener l) {
		onGeoResultListener = l;
	}

	public void setOnReverseGeoResultListener(OnReverseGeoResultListener l) {
		onReverseGeoResultListener = l;
	}
}
