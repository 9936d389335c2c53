package plugin.bmap.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// WIP issue 10
public class BMapService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
