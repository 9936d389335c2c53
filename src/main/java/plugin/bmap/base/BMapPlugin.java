/*
 * Bridges page script to a floating map window run by BMapService. open turns string pixel
 * geometry and a center coordinate into extras and starts the service, and close stops it.
 * onDestroy routes through close. Every other exposed method first checks that the service is
 * running and parses its string arguments. It then broadcasts the "setMapReceiver" action, where
 * the "BmapSettingType" extra picks the operation and further extras carry its values. Calls made
 * before open, or with arguments that fail to parse or validate, are only logged and change
 * nothing.
 */
package plugin.bmap.base;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dalretra.mdm.view.FloatViewLayoutParam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.log.LogHttpUtlis;
import mdm.plugin.util.common.AnnotationUtil;
import mdm.plugin.util.common.DeviceUtil;
import mdm.plugin.util.common.JsonUtil;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.common.ServiceUtil;

import plugin.bmap.pojo.MarkInfo;
import plugin.bmap.service.BMapService;

/**
 * Keeps no instance state of its own. Each call asks ServiceUtil again whether BMapService is
 * running, so the running service is the only state shared between calls.
 */
public class BMapPlugin extends BasePlugin {

	/**
	 * 使用百度地图服务的the JavaScript Interface对象名称,与js代码中的保持一致
	 */
	public static final String JS_OBJ = "tmbBaiduMap";

	/**
	 * 用JS回调js的cbGetCurrentLocation 方法的名称，与js代码中的保持一致
	 */
	public static final String CB_GETLOCATION = "cbGetCurrentLocation";

	/**
	 * 本地Java代码回调JS SelectMarker的名称，与js代码中的保持一致
	 */
	public static final String CB_SELECTMARKER = "cbMarkSelected";

	/**
	 * 本地Java代码回调JS MarkBubbleSelected的名称，与js代码中的保持一致
	 */
	public static final String CB_SELECTBUBBLE = "cbMarkBubbleSelected";

	private static final String TAG = BMapPlugin.class.getSimpleName();

	/**
	 * 初始化百度地图SDK（当前仅输出日志）
	 */
	private void initBDSDK(Context context) {
		// Only logs the context; onAppCreate is its sole caller, so nothing is initialised here.
		LogUtil.i(TAG, "初始化百度地图SDK");
		LogUtil.i(TAG, "应用程序上下文引用：" + context);
	}

	/**
	 * 开启后台服务
	 * 
	 * @param inX
	 *            当前活动显示区域左顶点的横坐标，像素值
	 * @param inY
	 *            当前活动显示区域左顶点的纵坐标，像素值
	 * @param inWidth
	 *            当前活动显示区域的宽度，像素值
	 * @param inHeight
	 *            当前活动显示区域的高度，像素值
	 * @param inLongitude
	 *            地图中心点经度
	 * @param inLatitude
	 *            地图中心点纬度
	 */
	@JavascriptInterface
	public void open(String key, String inX, String inY, String inWidth, String inHeight, String inLongitude,
			String inLatitude) {
		// The call is logged before any check, so rejected calls such as a second open still leave
		// a log entry.
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "open", key, inX, inY, inWidth, inHeight, inLongitude,
				inLatitude);

		// 判断服务是否已经启动，如果已启动，则不用重复启动 。
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());

		// A running service keeps its first geometry and center, and these arguments are
		// discarded. To reopen at another size or position, call close first and then open.
		if (isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务已经启动");
			return;
		}
		int x, y, width, height;
		double longitude, latitude;

		// All six values are parsed before anything is started. Any failure aborts with no service
		// started, whether a NumberFormatException from text such as "abc" or an exception from a
		// null argument.
		try {
			width = Integer.parseInt(inWidth);
			height = Integer.parseInt(inHeight);
			x = Integer.parseInt(inX);
			y = Integer.parseInt(inY);
			longitude = Double.parseDouble(inLongitude);
			latitude = Double.parseDouble(inLatitude);
		} catch (Exception e) {
			LogUtil.e(TAG, "数据格式转换异常", e);
			return;
		}

		// 获取当前应用硬件设备的屏幕宽度
		int deviceScreenWidth = DeviceUtil.getDeviceWidth(getContext());

		// 获取当前应用硬件设备的屏幕可用高度，去除屏幕顶端状态条高度
		int deviceScreenHeight = DeviceUtil.getDeviceHeight(getContext())
				- DeviceUtil.getStatusBarTop(getContext());

		// 创建window窗口所需LayoutParam
		FloatViewLayoutParam params = new FloatViewLayoutParam.Builder(deviceScreenWidth, deviceScreenHeight, width,
				height).setX(x).setY(y).build();

		// 启动悬浮窗地图服务
		Intent intent = new Intent(getContext(), BMapService.class);
		// The builder gets the usable screen as device width and device height minus status bar
		// height, for example 1920 - 72 = 1848, plus the requested rectangle. The service finds
		// the result under "layoutParams" and the center under "longitude"/"latitude", so renaming
		// a key here means changing the reader too.
		intent.putExtra("layoutParams", params);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		LogUtil.d(TAG, "指定地图中心点经度:" + longitude);
		LogUtil.d(TAG, "指定地图中心点纬度:" + latitude);
		// This is the only intent addressed to the service class; later operations reach the
		// running service by broadcast instead.
		getContext().startService(intent);
	}


	/**
	 * 关闭当前应用的后台服务
	 */

	@JavascriptInterface
	public void close() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "close");
		// 关闭悬浮窗
		Context context = getContext();
		// close uses getContext() rather than a passed context, so onDestroy behaves the same no
		// matter which context it is given.
		boolean isServiceRunning = ServiceUtil.isServiceRunning(context, BMapService.class.getName());

		// If the service is not running, stopService is skipped, so repeated close calls are
		// harmless no-ops.
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动");
			return;
		}

		Intent intent = new Intent(context, BMapService.class);
		context.stopService(intent);
	}

	/**
	 * 当APP退出时，关闭本插件使用的后台服务。
	 * 
	 * @see mdm.plugin.base.BasePlugin#onDestroy(android.content.Context)
	 */
	@Override
	public void onDestroy(Context context) {
		// Delegating to close means app exit also writes a "close" entry through LogHttpUtlis.
		this.close();
	}

	/**
	 * 隐藏本地地图
	 */
	@JavascriptInterface
	public void hide() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "hide");
		// 判断服务是否已经启动
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());

		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动");
			return;
		}
		// The broadcast names no component, so the action string alone is the contract with the
		// receiver. hide and show carry only the type extra.
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.HIDE);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 显示本地地图
	 */
	@JavascriptInterface
	public void show() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "show");
		// 判断服务是否已经启动
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动");
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.SHOW);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 
	 * 设置地图的中心点坐标
	 * 
	 * @param inLongitude
	 *            地图中心点经度
	 * @param inLatitude
	 *            地图中心点纬度
	 */
	@JavascriptInterface
	public void setCenter(String inLongitude, String inLatitude) {
		// Unlike open, the running check here comes before parsing, so bad coordinates are only
		// reported while a map exists.
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "setCenter", inLongitude, inLatitude);

		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法设置地图中心坐标");
			return;
		}
		double longitude, latitude;
		try {
			longitude = Double.parseDouble(inLongitude);
			latitude = Double.parseDouble(inLatitude);
		} catch (Exception e) {
			LogUtil.e(TAG, "数据格式转换异常", e);
			return;
		}

		// 通知地图服务设置中心点经纬度
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.SET_CENTER);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		LogUtil.d(TAG, "指定地图中心点经度:" + longitude);
		LogUtil.d(TAG, "指定地图中心点纬度:" + latitude);
		getContext().sendBroadcast(intent);

	}

	/**
	 * 请求当前位置
	 */
	@JavascriptInterface
	public void getCurrentLocation() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "getCurrentLocation");
		// 检查后台服务是否已经启动
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法请求当前位置");
			return;
		}
		// Only asks the service to begin locating; nothing is returned to the page here.
		// stopGetLocation sends the matching STOP_GET_LOCATION request.
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.START_GET_LOCATION);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 停止请求当前位置
	 */
	@JavascriptInterface
	public void stopGetLocation() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "stopGetLocation");
		// 检查后台服务是否已经启动
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法停止请求当前位置");
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.STOP_GET_LOCATION);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 设置地图的缩放级别
	 * 
	 * @param zoomLevel
	 *            地图显示的缩放级别
	 */
	@JavascriptInterface
	public void setZoomLevel(String zoomLevel) {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "setZoomLevel", zoomLevel);
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法设置地图缩放率");
			return;
		}
		float zoom;
		try {
			// Accepts any float text such as "15" or "15.5"; no range limit is applied on this
			// side.
			zoom = Float.parseFloat(zoomLevel);
		} catch (Exception e) {
			LogUtil.e(TAG, "数据格式转换异常", e);
			return;
		}

		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.SET_ZOOM_LEVEL);
		intent.putExtra("zoomLevel", zoom);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 放大地图
	 */
	@JavascriptInterface
	public void zoomIn() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "zoomIn");
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());

		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法放大地图");
			return;
		}

		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.ZOOM_IN_OUT);
		// zoomIn and zoomOut share the ZOOM_IN_OUT type and differ only in this flag: true zooms
		// in, false zooms out.
		intent.putExtra("zoomInOut", true);
		getContext().sendBroadcast(intent);

	}

	/**
	 * 缩小地图
	 */
	@JavascriptInterface
	public void zoomOut() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "zoomOut");
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());

		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法缩小地图");
			return;
		}

		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.ZOOM_IN_OUT);
		intent.putExtra("zoomInOut", false);
		getContext().sendBroadcast(intent);

	}

	/**
	 * Each broadcast carries exactly one flag, under the key chosen by the switch. Only the public
	 * overload calls this, and only after the type has passed validation.
	 */
	private void setUISetting(int uiSettingType, boolean isEnable) {
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.UI_SETTING);
		switch (uiSettingType) {

		case UISettingType.ZOOM:
			intent.putExtra("uiSettingZoom", isEnable);
			break;
		case UISettingType.SCROLL:
			intent.putExtra("uiSettingScroll", isEnable);
			break;
		case UISettingType.OVERLOOK:
			intent.putExtra("uiSettingOverlook", isEnable);
			break;
		case UISettingType.ROTATE:
			intent.putExtra("uiSettingRotate", isEnable);
			break;
		case UISettingType.SCALE:
			intent.putExtra("uiSettingScale", isEnable);
			break;
		default:
			break;
		}
		getContext().sendBroadcast(intent);
	}

	/**
	 * 设置地图的缩放UI控制设置
	 * 
	 * @param settingType
	 *            UI控制类型，1为缩放控制，2为拖动控制，3为俯视控制，4为旋转控制，5为比例控制
	 * @param isEnable
	 *            1为开启，0为关闭
	 */
	@JavascriptInterface
	public void setUISetting(String settingType, String isEnable) {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "setUISetting", settingType, isEnable);
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法设置地图UI控制");
			return;
		}

		int type, enable;

		try {
			// Both values must be integer text, for example settingType "2" and isEnable "0" to
			// turn off dragging.
			type = Integer.parseInt(settingType);
			enable = Integer.parseInt(isEnable);
		} catch (Exception e) {
			LogUtil.e(TAG, "数据格式转换异常", e);
			return;
		}

		// checkParam receives the value with UISettingType and the UISetting marker. That is why
		// each constant there carries @UISetting and why that annotation is kept at runtime.
		boolean isTypeLegal = AnnotationUtil.checkParam(type, UISettingType.class, UISetting.class);
		if (!isTypeLegal) {
			LogUtil.d(TAG, "设置地图UI控制设置失败，UI控制类型settingType不正确");
			return;
		}

		// The switch value is validated against BasePlugin's DataInt constants. Per the doc above,
		// 1 means on and 0 means off.
		boolean isEnableLegal = AnnotationUtil.checkParam(enable, BasePlugin.class, BasePlugin.DataInt.class);
		if (!isEnableLegal) {
			LogUtil.d(TAG, "设置地图UI控制设置失败，开关标志位isEnable不正确");
			return;
		}

		// Only exactly 1 becomes true; any other value that passed validation turns the control
		// off.
		setUISetting(type, enable == 1);
	}

	/**
	 * 添加标注点
	 * 
	 * @param inMarkInfo
	 *            地图标注JSON格式字串，须能解析为MarkInfo，原样转发给地图服务
	 */
	@JavascriptInterface
	public void addMark(String inMarkInfo) {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "addMark", inMarkInfo);
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法添加标注");
			return;
		}
		LogUtil.d(TAG, "要添加的标注JSON字符窜:" + inMarkInfo);

		// The JSON is deserialized only as a check; a null result stops the call. The original
		// string, not the MarkInfo object, is what gets forwarded under "markInfo".
		MarkInfo markInfo = JsonUtil.getInstance().deserializeToObj(inMarkInfo, MarkInfo.class);

		if (markInfo == null) {
			LogUtil.d(TAG, "添加标注失败，inMarkInfo必须为有效的Json格式");
			return;
		}

		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.MARKER_ADD);
		intent.putExtra("markInfo", inMarkInfo);
		getContext().sendBroadcast(intent);
	}

	/**
	 * 清除地图标注
	 * 
	 * @param markerIds
	 *            地图标注的ID值集合，例["mark_1453869333207","mark_1453869350349"]
	 */
	@JavascriptInterface
	public void clearMarks(String markerIds) {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "clearMarks", markerIds);
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法清除标注");
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.MARKER_CLEAR);
		// The id list is forwarded as the raw string, without parsing, so its format is checked
		// only by the receiver.
		intent.putExtra("markIds", markerIds);
		getContext().sendBroadcast(intent);
	}

	@JavascriptInterface
	public void clearMarks() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "clearMarks");
		boolean isServiceRunning = ServiceUtil.isServiceRunning(getContext(), BMapService.class.getName());
		if (!isServiceRunning) {
			LogUtil.d(TAG, "悬浮窗地图服务没有启动，无法清除标注");
			return;
		}
		// Sends the same MARKER_CLEAR request as the one-argument overload but leaves out the
		// "markIds" extra entirely.
		Intent intent = new Intent();
		intent.setAction("com.dalretra.mdm.service.BMapService.setMapReceiver");
		intent.putExtra("BmapSettingType", BMAPSettingType.MARKER_CLEAR);
		getContext().sendBroadcast(intent);
	}

	/**
	 * UI控制类型
	 * 
	 */
	public interface UISettingType {
		/**
		 * 缩放控制
		 */
		public @UISetting int ZOOM = 1;

		/**
		 * 拖动控制
		 */
		public @UISetting int SCROLL = 2;

		/**
		 * 俯视控制
		 */
		public @UISetting int OVERLOOK = 3;

		/**
		 * 旋转控制
		 */
		public @UISetting int ROTATE = 4;

		/**
		 * 比例控制
		 */
		public @UISetting int SCALE = 5;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface UISetting {

	}

	/**
	 * BMapService.setMapReceiver广播参数中使用到的百度地图 类型常量定义
	 */
	public interface BMAPSettingType {
		/**
		 * The values run from 1 to 10 as offsets from HIDE, for example MARKER_CLEAR = 1 + 9 = 10.
		 * A new type added after MARKER_CLEAR leaves every existing number unchanged.
		 */
		public final static int HIDE = 1;
		public final static int SHOW = HIDE + 1;
		public final static int SET_CENTER = HIDE + 2;
		public final static int START_GET_LOCATION = HIDE + 3;
		public final static int STOP_GET_LOCATION = HIDE + 4;
		public final static int SET_ZOOM_LEVEL = HIDE + 5;
		public final static int ZOOM_IN_OUT = HIDE + 6;
		public final static int UI_SETTING = HIDE + 7;
		public final static int MARKER_ADD = HIDE + 8;
		public final static int MARKER_CLEAR = HIDE + 9;

	}

	/**
	 * 当本地地图使用百度接口时所要做的初始化
	 * 
	 * @see mdm.plugin.base.BasePlugin#onAppCreate(android.content.Context)
	 */
	@Override
	public void onAppCreate(Context context) {
		// Only logs, through initBDSDK; no map SDK call is made at app creation.
		initBDSDK(context);
	}

}
