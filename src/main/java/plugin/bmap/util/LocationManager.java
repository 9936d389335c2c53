package plugin.bmap.util;

import android.content.Context;

import plugin.bmap.pojo.LocationResult;

// WIP issue 10
public class LocationManager {
	public interface OnGetLocResultListener {
		void getLocResult(LocationResult result);
	}

	public static LocationManager getInstance() {
		return new LocationManager();
	}

	public boolean startLocation(Context context, int scanSpan, Object option) {
		return false;
	}

	public void closeLocation() {
	}

	public void setOnGetLocResultListener(OnGetLocResultListener l) {
	}
}
