/*
 * Shows a map in an overlay window and changes it on command. Started with layout and center
 * extras, it then listens for ACTION_SET_MAP broadcasts whose BmapSettingType chooses show or
 * hide, centering, zoom, gesture settings, markers or location tracking. Location fixes and marker
 * taps go back to the page through JSUtil.loadJS. The views and map are built in onCreate, the
 * window is added in onStartCommand and everything is released in onDestroy, and this order must
 * hold.
 */
package plugin.bmap.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dalretra.culture.R;
import com.dalretra.mdm.util.JSUtil;
import com.dalretra.mdm.view.FloatViewLayoutParam;

import java.util.HashMap;
import java.util.Map;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.util.common.JsonUtil;
import mdm.plugin.util.common.LogUtil;

import plugin.bmap.base.BMapPlugin;
import plugin.bmap.base.BMapPlugin.BMAPSettingType;
import plugin.bmap.pojo.LocationResult;
import plugin.bmap.pojo.MarkInfo;
import plugin.bmap.util.LocationManager;

/**
 * 悬浮窗地图服务：在悬浮窗中按BMapPlugin给定的位置、大小和中心点显示地图，
 * 并接收BMapPlugin发出的setMapReceiver广播，按BmapSettingType设置地图。
 */
public class BMapService extends Service {
	private static final String TAG = BMapService.class.getSimpleName();

	/** 设置地图广播的Action，与BMapPlugin中的保持一致 */
	public static final String ACTION_SET_MAP = "com.dalretra.mdm.service.BMapService.setMapReceiver";

	/** 气泡上方与标注点的距离（像素） */
	private static final int BUBBLE_OFFSET = -47;

	private WindowManager windowManager;
	/** 悬浮窗视图 */
	private View floatView;
	private MapView mapView;
	private BaiduMap baiduMap;
	/** 已添加的标注，键为标注ID */
	private final Map<String, Marker> markers = new HashMap<String, Marker>();
	/** 是否由本服务开启了定位 */
	private boolean locating;

	/**
	 * Registered in onCreate and unregistered in onDestroy; a receiver registered this way runs on
	 * the main thread, so setMap can change map views directly.
	 */
	private final BroadcastReceiver setMapReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setMap(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Inflated without a parent because it becomes the root of the overlay window; the MapView
		// is created in code and placed into the layout's mapViewContainer.
		floatView = LayoutInflater.from(this).inflate(R.layout.bmap_main, null);
		mapView = new MapView(this);
		((ViewGroup) floatView.findViewById(R.id.mapViewContainer)).addView(mapView);
		baiduMap = mapView.getMap();
		// 点击标注：回调页面并显示该标注的气泡
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showBubble(marker);
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		IntentFilter filter = new IntentFilter(ACTION_SET_MAP);
		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED accepts only this app's
		// own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(setMapReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(setMapReceiver, filter);
		}
	}

	/**
	 * 按layoutParams显示悬浮窗，地图中心点为longitude、latitude
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The layoutParams extra is required; its width, height, x and y are pixel values,
		// measured from the top-left corner because of the gravity set below.
		FloatViewLayoutParam params = (FloatViewLayoutParam) intent.getSerializableExtra("layoutParams");
		// From API 26, apps must use TYPE_APPLICATION_OVERLAY for such windows instead of
		// TYPE_PHONE; both need the draw-over-other-apps permission.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(params.width, params.height, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = params.x;
		layoutParams.y = params.y;
		// Centering before addView makes the map show the requested point when it first appears;
		// missing extras give 0,0.
		setCenter(intent);
		windowManager.addView(floatView, layoutParams);
		// START_NOT_STICKY: if the process is killed, the service is not recreated with a null
		// intent, which this method could not read.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The receiver goes first so no command reaches the map during teardown; location is
		// stopped only if this service started it, and the window is removed before the MapView is
		// destroyed.
		unregisterReceiver(setMapReceiver);
		if (locating) {
			LocationManager.getInstance().closeLocation();
		}
		windowManager.removeView(floatView);
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 按广播中的BmapSettingType设置地图
	 */
	private void setMap(Intent intent) {
		int settingType = intent.getIntExtra("BmapSettingType", 0);
		LogUtil.d(TAG, "设置地图，类型：" + settingType);
		switch (settingType) {
		case BMAPSettingType.HIDE:
			floatView.setVisibility(View.GONE);
			break;
		case BMAPSettingType.SHOW:
			floatView.setVisibility(View.VISIBLE);
			break;
		case BMAPSettingType.SET_CENTER:
			setCenter(intent);
			break;
		case BMAPSettingType.START_GET_LOCATION:
			startLocation();
			break;
		case BMAPSettingType.STOP_GET_LOCATION:
			// The flag is cleared first, so onDestroy does not close location a second time.
			locating = false;
			LocationManager.getInstance().closeLocation();
			break;
		case BMAPSettingType.SET_ZOOM_LEVEL:
			// zoomLevel defaults to the current zoom, so a broadcast without it leaves the zoom
			// unchanged.
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(intent.getFloatExtra("zoomLevel",
					baiduMap.getMapStatus().zoom)));
			break;
		case BMAPSettingType.ZOOM_IN_OUT:
			// A zoomInOut of true, or a missing one, zooms in one level; false zooms out one
			// level.
			baiduMap.setMapStatus(intent.getBooleanExtra("zoomInOut", true) ? MapStatusUpdateFactory.zoomIn()
					: MapStatusUpdateFactory.zoomOut());
			break;
		case BMAPSettingType.UI_SETTING:
			setUISetting(intent);
			break;
		case BMAPSettingType.MARKER_ADD:
			addMark(intent.getStringExtra("markInfo"));
			break;
		case BMAPSettingType.MARKER_CLEAR:
			// A missing markIds extra reads as null and clears every marker.
			clearMarks(intent.getStringExtra("markIds"));
			break;
		default:
			LogUtil.d(TAG, "未知的地图设置类型：" + settingType);
			break;
		}
	}

	private void setCenter(Intent intent) {
		// LatLng takes latitude first; missing extras give 0.0.
		LatLng center = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
	}

	/**
	 * 开启定位，每得到一次位置即以JSON回调页面的cbGetCurrentLocation；开启失败时回调失败
	 */
	private void startLocation() {
		LocationManager locationManager = LocationManager.getInstance();
		// The listener is set on the shared LocationManager before starting, so every fix is sent
		// to the page as LocationResult JSON, e.g. {"latitude":39.9,"longitude":116.4}.
		locationManager.setOnGetLocResultListener(new LocationManager.OnGetLocResultListener() {
			@Override
			public void getLocResult(LocationResult result) {
				JSUtil.loadJS(BMapPlugin.JS_OBJ, BasePlugin.OPCODE_SUCCESS, BMapPlugin.CB_GETLOCATION,
						BasePlugin.DATATYPE_JSON, JsonUtil.getInstance().serializeToJson(result));
			}
		});
		// locating records whether the start worked, and onDestroy relies on it to stop location.
		locating = locationManager.startLocation(this, 0, null);
		if (!locating) {
			LogUtil.d(TAG, "开启定位失败");
			JSUtil.loadJS(BMapPlugin.JS_OBJ, BasePlugin.OPCODE_FAILURE, BMapPlugin.CB_GETLOCATION,
					BasePlugin.DATATYPE_TEXT, "");
		}
	}

	/**
	 * 只设置广播中带有的UI控制项
	 */
	private void setUISetting(Intent intent) {
		UiSettings uiSettings = baiduMap.getUiSettings();
		// Each setting is guarded by hasExtra, so one broadcast can change any subset, and the
		// true defaults are never used.
		if (intent.hasExtra("uiSettingZoom")) {
			uiSettings.setZoomGesturesEnabled(intent.getBooleanExtra("uiSettingZoom", true));
		}
		if (intent.hasExtra("uiSettingScroll")) {
			uiSettings.setScrollGesturesEnabled(intent.getBooleanExtra("uiSettingScroll", true));
		}
		if (intent.hasExtra("uiSettingOverlook")) {
			uiSettings.setOverlookingGesturesEnabled(intent.getBooleanExtra("uiSettingOverlook", true));
		}
		if (intent.hasExtra("uiSettingRotate")) {
			uiSettings.setRotateGesturesEnabled(intent.getBooleanExtra("uiSettingRotate", true));
		}
		if (intent.hasExtra("uiSettingScale")) {
			mapView.showScaleControl(intent.getBooleanExtra("uiSettingScale", true));
		}
	}

	/**
	 * 添加标注，ID相同的旧标注被替换
	 */
	private void addMark(String markInfoJson) {
		// Gson fills MarkInfo by field name; an icon other than 1 or 2, including a missing one
		// (0), selects the default image.
		MarkInfo markInfo = JsonUtil.getInstance().deserializeToObj(markInfoJson, MarkInfo.class);
		int icon = markInfo.icon == 1 ? R.drawable.bmap_mark1
				: markInfo.icon == 2 ? R.drawable.bmap_mark2 : R.drawable.bmap_mark_default;
		// id, title and msg travel with the marker in its extra Bundle, and showBubble reads them
		// back on a tap.
		Bundle extraInfo = new Bundle();
		extraInfo.putString("id", markInfo.id);
		extraInfo.putString("title", markInfo.title);
		extraInfo.putString("msg", markInfo.msg);
		Marker marker = baiduMap.addOverlay(new MarkerOptions()
				.position(new LatLng(markInfo.latitude, markInfo.longitude))
				.icon(BitmapDescriptorFactory.fromResource(icon)).extraInfo(extraInfo));
		// The table keeps one marker per ID, so adding "m1" twice leaves only the second on the
		// map; a null id is also a valid key, so markers without an id replace one another.
		Marker old = markers.put(markInfo.id, marker);
		if (old != null) {
			old.remove();
		}
	}

	/**
	 * 清除标注
	 * 
	 * @param markIds 标注ID的JSON数组，null时清除全部标注
	 */
	private void clearMarks(String markIds) {
		if (markIds == null) {
			// Clears the map's overlays and the ID table together so the two stay in step.
			baiduMap.clear();
			markers.clear();
			return;
		}
		// Expects a JSON array of strings such as ["m1","m2"]; IDs with no stored marker are
		// skipped.
		String[] ids = JsonUtil.getInstance().deserializeToObj(markIds, String[].class);
		if (ids == null) {
			LogUtil.d(TAG, "清除标注失败，markIds必须为JSON数组");
			return;
		}
		for (String id : ids) {
			Marker marker = markers.remove(id);
			if (marker != null) {
				marker.remove();
			}
		}
	}

	/**
	 * 回调页面的cbMarkSelected并显示标注的气泡，点击气泡回调cbMarkBubbleSelected并关闭气泡
	 */
	private void showBubble(Marker marker) {
		Bundle extraInfo = marker.getExtraInfo();
		// The ID stored by addMark names the marker to the page in both the marker and bubble
		// callbacks.
		final String id = extraInfo.getString("id");
		JSUtil.loadJS(BMapPlugin.JS_OBJ, BMapPlugin.CB_SELECTMARKER, id);
		// The bubble is built fresh on each tap from the marker's icon, title and msg.
		View bubble = LayoutInflater.from(this).inflate(R.layout.bmap_infowindow, null);
		((ImageView) bubble.findViewById(R.id.win_img)).setImageResource(marker.getIcon().getResourceId());
		((TextView) bubble.findViewById(R.id.win_title)).setText(extraInfo.getString("title"));
		((TextView) bubble.findViewById(R.id.win_msg)).setText(extraInfo.getString("msg"));
		bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduMap.hideInfoWindow();
				JSUtil.loadJS(BMapPlugin.JS_OBJ, BMapPlugin.CB_SELECTBUBBLE, id);
			}
		});
		baiduMap.showInfoWindow(new InfoWindow(bubble, marker.getPosition(), BUBBLE_OFFSET));
	}
}
