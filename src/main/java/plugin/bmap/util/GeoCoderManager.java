package plugin.bmap.util;

import android.content.Context;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

// WIP issue 10
public class GeoCoderManager {
	public interface OnGeoResultListener {
		void getGeoResult(GeoCodeResult result);
	}

	public interface OnReverseGeoResultListener {
		void getReverseGeoResult(ReverseGeoCodeResult result);
	}

	public static GeoCoderManager getInstance() {
		return new GeoCoderManager();
	}

	public void geoCode(Context context, String city, String address) {
	}

	public void reverseGeoCode(Context context, double longitude, double latitude) {
	}

	public void setOnGeoResultListener(OnGeoResultListener l) {
	}

	public void setOnReverseGeoResultListener(OnReverseGeoResultListener l) {
	}
}
