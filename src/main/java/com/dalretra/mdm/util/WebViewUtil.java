/*
 * Configures the app's WebViews and holds the Context and screen density they need, so init must
 * run before propertySetting or clearCache, which read the static mContext. propertySetting turns
 * on JavaScript, storage and caching, applies an optional font size and zoom from the properties
 * file, hides scrollbars, makes touches take focus, and installs the given WebViewClient with an
 * MDMWebChromeClient. addJavascriptInterface exposes MDMActivity's object and hands the WebView to
 * PluginManager for plugin injection. The remaining helpers clear cache, history or cookies, or
 * switch JavaScript.
 */
package com.dalretra.mdm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.constants.Constants;

import mdm.plugin.util.common.ActivityUtil;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.PropertiesUtil;

public final class WebViewUtil {
	private static final String TAG = "MDMWebViewUtil";

	/**
	 * Shared by every method here; null until init runs.
	 */
	private static Context mContext;
	/**
	 * Screen densityDpi captured by init and read by setZoom.
	 */
	private static int mDensity;
	private static WebSettings.ZoomDensity zoomDensity;
	
	public static void init(Context context) {
		mContext = context;
		mDensity = context.getResources().getDisplayMetrics().densityDpi;
	}

	public static Context getContext(){
		return mContext;
	}

	/**
	 * 加入JS接口，本地接口Clazz，如果存在; MDM Framework定义的插件
	 */
	public static void addJavascriptInterface(WebView webView,Context context) {

		// Exposed as "tmb" followed by the component name, e.g. a name of "Foo" gives tmbFoo.
		if (MDMActivity.mClazz != null)
			webView.addJavascriptInterface(MDMActivity.mClazz, "tmb" + MDMActivity.mCompName);

		// 注入插件
		boolean isPluginProject = Constants.IS_PLUGIN_PROJECT.equalsIgnoreCase("true");
		// The flag counts as true in any letter case; any other value means the main-program
		// config.
		PluginManager.getInstance().loadPlugins(context, webView,isPluginProject);
        webView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * 属性设置
	 * @param webView WebView
	 * @param webViewClient WebViewClient
	 */
	public static void propertySetting(WebView webView,WebViewClient webViewClient) {
		setCommonProperties(webView,webViewClient);
	}
	/**
	 * 设置一些常规属性
	 * @param webView WebView
	 */
	private static void setCommonProperties( WebView webView,WebViewClient webViewClient) {
		// 初始化 mWebView的属性
		initProperties(webView);
		
		// Debugging is set up before listeners and clients are installed.
		checkDebugByChrome(webView);
		// 设置焦点, 新的WebView
		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocus(View.FOCUS_UP);
		// ACTION_DOWN falls through to ACTION_UP, so both request focus when it is missing;
		// returning false lets the WebView still handle the touch for scrolling and clicks.
		webView.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch( View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
			case MotionEvent.ACTION_UP:
				if (!v.hasFocus()) {
					v.requestFocus();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}

			return false;
		}
	});

		webView.setWebViewClient(webViewClient);
		// Built with mContext, so init must already have run.
		webView.setWebChromeClient(new MDMWebChromeClient(mContext));
	}

	/**
	 * 初始化 mWebView的属性
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private static void initProperties( WebView webView) {
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// getDir creates the private directory if it does not exist; the database path points into
		// it.
		String dbDir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
		LogUtil.d(TAG, "WebView数据保存路径----------->" + dbDir);
		settings.setDatabasePath(dbDir);
		settings.setAppCacheEnabled(true);
		// 5 * 1024 * 1024 = 5,242,880 bytes.
		settings.setAppCacheMaxSize(5 * 1024 * 1024);// 5MB
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		
		int font_size = 0;
		try {
			// A missing or non-numeric font_size leaves 0, which keeps the default size and skips
			// setZoom entirely.
			font_size = Integer.parseInt(PropertiesUtil.readValue("font_size"));
		} catch (Exception e) {
			LogUtil.e(TAG, "WeiView字体大小转换异常");
		}
		if (0 != font_size) {
			settings.setDefaultFontSize(font_size);
			setZoom(webView);
		}
		setNoScrollBar( webView);
	}
	
	
	/**
	 * 设置WebView的页面缩放级别
	 * @param webView WebView
	 */
	private static void setZoom(WebView webView) {
		LogUtil.d(TAG, "屏幕密度------------------->" + mDensity);
		// Extra-high and high density map to FAR, medium to MEDIUM, low to CLOSE, and any other
		// density, such as xxhigh, also to FAR.
		switch (mDensity) {
		case DisplayMetrics.DENSITY_XHIGH:
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		default:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		
		// The default zoom is applied only when the current scale is not exactly 1.0.
		if( 1.0F != webView.getScale()){
			LogUtil.i(TAG, "设置屏幕缩放为--->"+zoomDensity);
			webView.getSettings().setDefaultZoom(zoomDensity);
		}
		
	}
	
	/**
	 * 不显示滚动条
	 * @param webView MDM内置的WebView对象
	 */
	private static void setNoScrollBar( WebView webView) {
		// 100 means an initial scale of 100 percent.
		webView.setInitialScale(100);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}
	
	/**
	 * 清除缓存 
	 */
	public static void clearCache( final WebView webView){
		// Posted to the UI thread because WebView methods must run there; clearCache(true) also
		// removes the disk cache files.
		ActivityUtil.runOnUIThread(mContext, new Runnable() {

			@Override
			public void run() {
				webView.clearCache(true);
				webView.clearHistory();
			}
		});
		
	}

	/**
	 * 清除Cookie数据
	 */
	public static void clearCookies(Context context){
		// The sync manager is created before CookieManager is used; removeAllCookie clears cookies
		// for every WebView in the app.
		CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
		cookieSyncMngr.startSync();
		CookieManager cookieManager=CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	/**
	 * 设置WebView组件是否支持JavaScript
	 * @param webView 一个WebView对象
	 * @param enable 是（true）；否（false）
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public static void setJavaScriptEnabled(WebView webView,boolean enable){
		webView.getSettings().setJavaScriptEnabled(enable);
	}
	
	/**
	 * 检查是否用chrome开启webview调试 <br/>
	 * 配置项debug_by_chrome=true时开启
	 */
	private static final void checkDebugByChrome(WebView webView) {
		String debug = PropertiesUtil.readValue("debug_by_chrome");

		if (!TextUtils.isEmpty(debug)) {
			// Needs the exact lowercase "true" and API 19 or later, where
			// setWebContentsDebuggingEnabled exists; the switch is static and affects every
			// WebView in the process.
			if ("true".equals(debug) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
				Log.i(TAG, "Debugging WebView by chrome");
			}
		}
	}

}
