/*
 * Exposes logging to page scripts under the tmbLog object. Each message is forwarded to the shared
 * remote logger and also written to the local log at the requested level. init fills in the shared
 * logger's app and device description, and openLog turns a live connection to the log server on or
 * off for a username. The logger's debug flag and username are static, so every plugin instance
 * shares them. onDestroy switches debugging off and disconnects.
 */
package com.dalretra.mdm.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalretra.mdm.constants.Constants;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.log.LogHttpUtlis;
import mdm.plugin.log.LogSendData;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.PropertiesUtil;

/**
 * 日志插件
 */
public class LogPlugin extends BasePlugin {
	private final static String TAG = LogPlugin.class.getSimpleName();
	public static final String JS_OBJ = "tmbLog";

	/**
	 * These are the numeric levels that scripts pass in; send treats any value outside 0 to 4 as
	 * INFO.
	 */
	public interface LogLevel {
		public static final int VERBOSE = 0;
		public static final int DEBUG = 1;
		public static final int INFO = 2;
		public static final int WARN = 3;
		public static final int ERROR = 4;
	}

	/**
	 * Constructor.
	 * 
	 */
	public LogPlugin() {
		super();
	}

	public LogPlugin(Context context) {
		super(context);
	}

	public LogPlugin(Context context, WebView webView) {
		super(context, webView);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		LogSendData logdata = this.getLogSendData();
		LogHttpUtlis.getInstance().setmLogSendData(logdata);
		LogHttpUtlis.getInstance().setmContext(context);
	}

	/**
	 * 以DEBUG级别发送日志
	 * 
	 * @param msg
	 */
	@JavascriptInterface
	public void sendLog(String msg) {
		send(TAG, msg, LogLevel.DEBUG);
	}

	/**
	 * 发送日志并按级别输出到本地
	 * 
	 * @param tag
	 * @param msg
	 * @param level
	 */

	@JavascriptInterface
	public void send(String tag, String msg, int level) {
		// The remote call comes first and receives the level as text, e.g. 3 becomes "3".
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "sendLog", tag, msg,
				String.valueOf(level));
		switch (level) {
		case LogLevel.VERBOSE:
			LogUtil.v(tag, msg);
			break;
		case LogLevel.DEBUG:
			LogUtil.d(tag, msg);
			break;
		case LogLevel.INFO:
			LogUtil.i(tag, msg);
			break;
		case LogLevel.WARN:
			LogUtil.w(tag, msg);
			break;
		case LogLevel.ERROR:
			LogUtil.e(tag, msg);
			break;
		// Unknown levels such as 7 or -1 are logged at INFO.
		default:
			LogUtil.i(tag, msg);
			break;

		}

	}

	/**
	 * 设置是否开启远程日志
	 * 
	 * @param username
	 * @param isdebug
	 */

	@JavascriptInterface
	public void openLog(String username, boolean isdebug) {
		// Both statics are set before connecting, so the connection and later log calls see the
		// new username and flag.
		LogHttpUtlis.isdebug = isdebug;
		LogHttpUtlis.username = username;
		if (isdebug == true) {
			String server = PropertiesUtil.readValue("log_server_url");
			// A configured log_server_url takes precedence over the built-in one. The username is
			// percent-encoded and appended directly, so "a b" ends the URL as "a%20b".
			String websocketUrl = (server.length() > 0 ? server : LogHttpUtlis.url) + Uri.encode(LogHttpUtlis.username);
			LogHttpUtlis.getInstance().connect(websocketUrl);
		}else{
			LogHttpUtlis.getInstance().disconnect();
		}
	}

	private LogSendData getLogSendData() {
		LogSendData mLogSendData = new LogSendData();
		mLogSendData.appName = getApplicationName();
		mLogSendData.appVersion = getVersion();
		mLogSendData.imei = getIMEI();
		// The reference is copied at init time, so a username set by a later openLog does not
		// reach this record.
		mLogSendData.loginName = LogHttpUtlis.username;
		mLogSendData.mdmVersion = Constants.MDM_VERSION_CODE;
		mLogSendData.osVersion = Build.VERSION.RELEASE;
		mLogSendData.phoneModel = Build.MODEL;
		mLogSendData.platformType = 0;
		// Records built here carry no stack trace.
		mLogSendData.trace = "";
		return mLogSendData;
	}

	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getContext()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns the app label shown by the system, looked up from the application info for this
		// package name.
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}

	public String getVersion()// 该方法用于获取当前应用的版本名称
	{
		String version = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getContext()
					.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getContext()
					.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays empty when the package lookup throws.
		return version;
	}


	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	@Override
	public void onDestroy(Context context){
		// The flag is cleared before disconnecting, and both steps happen before the base class
		// teardown.
		LogHttpUtlis.isdebug = false;
		LogHttpUtlis.getInstance().disconnect();
		super.onDestroy(context);
	}

}
