/*
 * Hosts the framework's single window. On creation it points the shared utility singletons at this
 * activity, notifies PluginManager, and builds a static root RelativeLayout that may show a
 * welcome image. On the first onResume it posts a delayed task that opens the start page through
 * TmbWindow once the splash time has passed. Lifecycle callbacks, activity results and dialog
 * creation are passed on to PluginManager. Back and Menu keys go to the top WebView, to a
 * JavaScript callback or to TmbWindow, depending on the static keyFlag. Other classes add and
 * remove views through the static layout methods, which need onCreate to have run.
 */
package com.dalretra.mdm.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.constants.Constants;
import com.dalretra.mdm.platform.TmbWindow;
import com.dalretra.mdm.platform.WindowMsgHandler;
import com.dalretra.mdm.plugin.WindowPlugin;
import com.dalretra.mdm.util.JSUtil;
import com.dalretra.mdm.util.MDMWebViewClient;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.PluginManager;
import com.dalretra.mdm.util.WebViewUtil;

import mdm.plugin.activity.BaseActivity;
import mdm.plugin.activity.OrientationManager;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.PropertiesUtil;
import mdm.plugin.util.engine.ResourcesUtil;

/**
 * 框架应用入口Activity
 * 
 */
public class MDMActivity extends BaseActivity {

	private static final String TAG = "MDM_MainActivity";
	/**
	 * Intent extra key read in initUtils; when present, its value replaces the configured index
	 * page in getIndexPage.
	 */
	private static final String URL = "url";

	/**
	 * Values for keyFlag: onKeyDown hands Back to the script only under KEY_BACK and Menu only
	 * under KEY_MENU. Under any other value, Back goes to TmbWindow.keyBack.
	 */
	public static final int KEY_NONE = 0; // 不响应物理按键
	public static final int KEY_BACK = 1; // 响应物理Back键
	public static final int KEY_MENU = 2; // 响应物理Menu键

	/** 是否eis消息 */
	public boolean isNotification = false;
	public static String mCompName;
	/** 物理键值标识 */ 
	public static int keyFlag = KEY_BACK;

	/** 全局布局 放置Webview和dialog */
	public static RelativeLayout mGlobalLayout = null;

	/**
	 * Static so that getLaunchView can hand the welcome image to other classes; when no usable
	 * welcome_img is configured, initUI creates no image view here.
	 */
	private static ImageView mImageView = null;
	/**
	 * Created in initUI and set to null in clearMDM; the delayed index load checks it for null
	 * before use.
	 */
	private TmbWindow mTmbWindow = null;
	private String startUrl;

	/** 判断是否是首次加载 **/
	private boolean firstLoadFlag = true;
	
	/** webview 中跳转页面 **/
	private String mLoadUrl;
	

	public static Object mClazz;

	// 横竖屏界面切换广播接收对象
	private static BroadcastReceiver sOrientationSwitchReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,
				"MODEL= " + Build.MODEL + " PRODUCT=" + Build.VERSION.SDK_INT
						+ " DEVICE=" + Build.DEVICE + " ID=" + Build.ID);

		Log.i(TAG, "MDM Framework V151218");

		// 初始化Util工具类的静态引用
		initUtils();
		// 插件管理_onCreate
		PluginManager.getInstance().notifyOnCreate(this, savedInstanceState);
		// 界面控件初始化
		initUI();
	}

	/**
	 * @Description 初始化Util工具类的静态引用
	 */
	private void initUtils() {
		// Read before the delayed index load, because getIndexPage prefers this extra over
		// Constants.INDEX_HTML.
		startUrl = getIntent().getStringExtra(URL);
		// The static context references are set before PluginManager.notifyOnCreate runs, so
		// plugins can already use these utilities in their own onCreate.
		ResourcesUtil.initContext(this);
		JSUtil.initContext(this);
		WebViewUtil.init(this);
		MessageHandler.getInstance().setContext(this);
		WindowMsgHandler.getInstance().setContext(this);
		// Clears TmbWindow's static quit flag, so a new launch does not carry over a value set
		// earlier in the same process.
		TmbWindow.setQuit(false);
	}

	/**
	 * @Description 界面控件初始化
	 */
	@SuppressWarnings("deprecation")
	private void initUI() {
		// 设置屏幕显示模式
		this.setScreenMode();

		// 创建窗口对象 并新建 最外层 RootLayout 根容器
		mTmbWindow = new TmbWindow(this);
		// Root container held statically; views created elsewhere are attached to it through
		// addChildView.
		mGlobalLayout = new RelativeLayout(this);
		// 置入欢迎图片
		String mImgName = PropertiesUtil.readValue("welcome_img");

		// The name must have an extension, which is cut off to form the resource name:
		// "splash.png" looks up "splash". A name without a dot is ignored, and no image view is
		// created.
		if (!TextUtils.isEmpty(mImgName)
				&& mImgName.lastIndexOf(".") != -1) {
			int mImgIdentifier = ResourcesUtil.getDrawResIdentifier(mImgName
					.substring(0, mImgName.lastIndexOf(".")));

			mImageView = new ImageView(this);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setImageResource(mImgIdentifier);
		}
		// 添加全局容器布局View
		if (mImageView != null) {
			mGlobalLayout.addView(mImageView, Constants.RELATIVE_FULL_SCREEN_PARAMS);
		}

		setContentView(mGlobalLayout);
	}

	/**
	 * @Description 设置屏幕显示缺省模式
	 */
	private void setScreenMode() {

		// 显示通知栏，隐藏ActionBar
		this.showNotificationBar(true);
		this.showActionBar(false);

		// 设置动态横竖屏
		String orientationMode = PropertiesUtil
				.readValue("screen_orientation_mode");
		// 时时横竖屏切换感应
		if ("full_user_sensor"
				.equalsIgnoreCase(orientationMode)) {
			// Only the value full_user_sensor, in any letter case, changes the orientation mode;
			// any other or missing value keeps the default.
			OrientationManager.gotoFullSensorMode(this);
		}
	}

	/**
	 * 启动欢迎界面后，延时加载URL首页
	 */
	private void loadingIndex() {
		// 执行加载首页的操作.
		Handler handler = new Handler();
		// The Handler is created on the main thread, so the window opens on the UI thread after
		// getSplashShowTime milliseconds, and the welcome image stays in view until then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "开始加载首页");
				// The activity can be destroyed during the delay, in which case clearMDM has
				// already set mTmbWindow to null.
				if (null == mTmbWindow) {
					LogUtil.i(TAG, "窗口对象为空，不加载首页");
				} else {
					mTmbWindow
							.open("root", getIndexPage(), 0, 0, 0, true);
				}
			}
		}, getSplashShowTime());

	}

	/**
	 * 获取欢迎界面时间
	 * 
	 * @return
	 */
	private int getSplashShowTime() {
		// The delay is 0 when Constants.SPLASH_IMG or SPLASH_DURATION is empty. "3000" gives 3000
		// ms, while a non-numeric value such as "5s" falls back to 5000 ms.
		int time = 0;
		if (!TextUtils.isEmpty(Constants.SPLASH_IMG)) {
			String timeStr = Constants.SPLASH_DURATION;
			if (!TextUtils.isEmpty(timeStr)) {
				try {
					time = Integer.valueOf(timeStr);
				} catch (NumberFormatException e) {
					LogUtil.e(TAG, "Splash界面休眠时间数字转换异常", e);
					time = 5 * 1000;
				}
			}
			LogUtil.i(TAG, "欢迎页显示时间为：" + time);
		}

		return time;

	}

	
	
	/**
	 * 
	 * 获取App首页名
	 * 
	 * @return
	 */
	private String getIndexPage() {
		// Order of preference: the url intent extra, then Constants.INDEX_HTML, then "index.html"
		// when both are empty.
		String indexName = Constants.INDEX_HTML;
		if (!TextUtils.isEmpty(startUrl)) {
			indexName = startUrl;
		} else if (TextUtils.isEmpty(indexName)) {
			indexName = "index.html";
		}
		LogUtil.i(TAG, "首页为：" + indexName);
		return indexName;
	}

	/** 
	 * @Description 处理App物理按键的事件
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first steps through the top WebView's own history; keyFlag decides only when
			// there is nothing to go back to.
			if (TmbWindow.getTopWebView() != null
					&& TmbWindow.getTopWebView().canGoBack()) {
				// 默认WebView自身回退处理。
				TmbWindow.getTopWebView().goBack();
				LogUtil.i(TAG, "WebView自身的回退处理");
				// After a history step, MDMWebViewClient's static isForward and isOpenWindow flags
				// are cleared.
				MDMWebViewClient.isForward = false;
				MDMWebViewClient.isOpenWindow = false;
				return true;
			} else // 物理按键事件交给 EIS客户端来处理
			if (keyFlag == KEY_BACK) {
				// The key code (4 for Back) is passed to the script callback, and returning true
				// keeps the system from finishing the activity.
				JSUtil.loadJS(WindowPlugin.JS_OBJ, WindowPlugin.CB_KEY_PRESSED, keyCode);
				return true;
			} else // 框架自身来处理物理键值事件
			{
				// When keyFlag is not KEY_BACK, the framework steps back through TmbWindow and
				// then asks MessageHandler to close a dialog.
				mTmbWindow.keyBack(mLoadUrl);
				MessageHandler.sendCloseDialogMsg();
				return true;

			}
		case KeyEvent.KEYCODE_MENU:
			// 物理按键事件交给 EIS客户端来处理
			if (keyFlag == KEY_MENU) {
				JSUtil.loadJS(WindowPlugin.JS_OBJ, WindowPlugin.CB_KEY_PRESSED, keyCode);
				return true;
			}
			// Under any keyFlag other than KEY_MENU, Menu falls through to the default handling.
			break;
		}

		// 其它按键交给默认处理
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();
		PluginManager.getInstance().notifyOnStart(this);
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 首次加载首页
		if (firstLoadFlag) {
			// The flag limits the index load to the first resume; returning later from another
			// activity does not reload the page.
			loadingIndex();
			firstLoadFlag = false;
		}
		PluginManager.getInstance().notifyOnResume(this);
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// 关闭系统对话框
		Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Sends ACTION_CLOSE_SYSTEM_DIALOGS on every pause, before plugins are notified.
		sendBroadcast(closeDialog);
		PluginManager.getInstance().notifyOnPause(this);

	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();

		PluginManager.getInstance().notifyOnStop(this);
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		PluginManager.getInstance().notifyOnDestroy(this);
		// Plugins are notified while the WebView and layout still exist; they are torn down only
		// afterwards.
		clearMDM();
	}

	/**
	 * @Description 清除MDM框架的程序各类资源
	 */
	private void clearMDM() {
		LogUtil.i(TAG, "MDM应用退出清除资源");
		WebView mWebView = TmbWindow.getTopWebView();
		if (null != mWebView) {
			isNotification = false;
			// Only the top WebView gets JavaScript switched off, its cache cleared and destroy
			// called; the other windows are handled by TmbWindow.clearAllWindows.
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.clearCache(true);
			mWebView.destroy();
		}
		if(mGlobalLayout!=null){
		mGlobalLayout.destroyDrawingCache();
		mGlobalLayout.removeAllViews();
		mGlobalLayout = null;
		}
		TmbWindow.clearAllWindows();
		mTmbWindow = null;
		// keyFlag is static and its initializer runs once per process, so an instance created
		// later in the same process starts with KEY_NONE instead of KEY_BACK.
		keyFlag = KEY_NONE;
	}

	/**  
	 * @Description 处理其它Activity返回
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.i(TAG, "处理其他Activity返回 requestCode:" + requestCode + "，resultCode:"
				+ resultCode + "，intent:" + intent);
		PluginManager.getInstance().notifyOnActivityResult(requestCode,
				resultCode, intent);
	}

	/**
	 * createDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation by id is handed entirely to PluginManager.
		return PluginManager.getInstance().notifyOnCreateDialog(id);
	}

	/** 
	 * @Description 创建Options菜单选项
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The debug menu is inflated only when DEBUG_MODE is exactly "true", with the same letter
		// case.
		if ("true".equals(Constants.DEBUG_MODE)) {
			getMenuInflater().inflate(
					ResourcesUtil.getMenuResIdentifier("mdm_debug_menu"), menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** 
	 * @Description 选择刷新时，重新加载页面
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu_settings item works as a reload: it loads TmbWindow's top URL again into the
		// top WebView.
		if (item.getItemId() == ResourcesUtil.getIDResIdentifier("menu_settings")
				&& TmbWindow.getTopWebView() != null) {
			TmbWindow.getTopWebView().loadUrl(TmbWindow.getTopUrl());
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @Description 调试打印内部子View状况
	 */
	public static void printChildViews() {
		// Logs the root layout's children in index order, for debugging.
		int childNum = mGlobalLayout.getChildCount();
		LogUtil.i(TAG, "mGlobalLayout的子View个数：" + childNum);
		for (int k = 0; k < childNum; k++) {
			LogUtil.i(TAG, "mGlobalLayout的子View，第" + k + "个为:"
					+ mGlobalLayout.getChildAt(k));
		}
	}

	/** 
	 * @Description 添加子View到内部
	 * @param childView
	 */
	public static void addChildView(View childView) {
		// Added with default layout params, drawn above the children added before it.
		mGlobalLayout.addView(childView);
	}

	/**
	 * @Description 移除子View从内部
	 * @param childView
	 */
	public static void removeChildView(View childView) {
		// Removes a view only while the layout has at least two children, so this method never
		// empties the layout.
		if (mGlobalLayout.getChildCount() >= 2) {
			LogUtil.i(TAG, "移除mGlobalLayout子View");
			mGlobalLayout.removeView(childView);
		}
	}

	/**  
	 * @Description 获得启动View
	 * @return
	 */
	public final static ImageView getLaunchView() {
		return mImageView;
	}

	/**  
	 * @Description 设置横竖屏根据感应切换
	 * @param context
	 */
	private final void registerRotationReceiver(Context context) {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	/** 
	 * @Description 注册布局变化监听器
	 */
	private final void registerLayoutChange() {
		// 监听布局变化，重置顶层webview的布局
		mGlobalLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// 当前 webview对象
				if (mTmbWindow == null)
				{
					Log.d(TAG, "tmb WindowManager is null");
					return;
				}
				View currWebView = TmbWindow.getTopWebView();
				if (currWebView != null
						&& currWebView == mGlobalLayout.getChildAt(0)) {
					mGlobalLayout.updateViewLayout(currWebView,
							Constants.RELATIVE_FULL_SCREEN_PARAMS);
				}
			}
		});
	}

	 @SuppressLint("InlinedApi")
	public final void hideNavigationBar(boolean isHide) {
			// Flags start at 0, so passing false clears all system UI flags on the root layout.
			// Passing true hides the navigation bar from API 14 and adds sticky immersive mode
			// from API 19.
			int newUiOptions = 0;
			if (isHide) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
			}
			// Skipped while the static layout is null, that is, before initUI or after clearMDM.
			if (mGlobalLayout != null) {
				mGlobalLayout.setSystemUiVisibility(newUiOptions);
			}

			Log.i(TAG, "- hide_Navigation_Bar to: " + newUiOptions);
		}
}
