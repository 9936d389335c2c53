/*
 * Gives page scripts app-level information and lifecycle hooks under the tmbWidgetOne object. Each
 * script call is logged remotely and then answered through JSUtil by invoking a named callback
 * with an integer, text or JSON payload. getCurrentWidgetInfo reads the bundled config.xml and
 * turns selected elements and attributes into JSON. exit sets a shared quit flag before finishing
 * the activity, and onStop checks that flag so the background callback is skipped during exit.
 */
package com.dalretra.mdm.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalretra.mdm.platform.TmbWindow;
import com.dalretra.mdm.util.JSUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.InputStream;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.log.LogHttpUtlis;
import mdm.plugin.util.common.DeviceUtil;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.StringUtil;
import mdm.plugin.util.xml.AttrXmlParser;
import mdm.plugin.util.xml.TextXmlParser;
import mdm.plugin.util.xml.XmlParserTemplate;

import org.apache.http.util.EncodingUtils;

/**
 * 应用相关插件
 */
public class WidgetOnePlugin extends BasePlugin {
	private static final String TAG = WidgetOnePlugin.class.getSimpleName();
	public final String JS_OBJ = "tmbWidgetOne";
	public static final String CB_GET_WIDGET_INFO = "cbGetWidgetInfo";
	public static final String CB_CLEAN_CACHE = "cbCleanCache";
	public static final String CB_BECOMEACTIVE = "cbBecomeActive";
	public static final String CB_ENTERBACKGROUND = "cbEnterBackGround";
	public static final String CB_GET_PLATFORM = "cbGetPlatform";
	public static final String CB_GETWIDGET_ID = "cbGetMainWidgetId";

	/**
	 * Constructor.
	 * 
	 */
	public WidgetOnePlugin() {
		super();
	}

	/**
	 * 获取用户使用的平台信息
	 */
	@JavascriptInterface
	public void getPlatform() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "getPlatform");
		// Always answers with the integer 1.
		JSUtil.loadJS(JS_OBJ, 0, CB_GET_PLATFORM, DATATYPE_INT, 1);
	}

	/**
	 * 读取www/config.xml，获取当前应用信息
	 */
	@Deprecated
	@JavascriptInterface
	public void getCurrentWidgetInfo() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "getCurrentWidgetInfo");
		String res = "";
		try (InputStream in = getContext().getResources().getAssets()
					.open("www/config.xml")) {
			// The buffer is sized from available() and filled by a single read.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		getWidgetInfo(res, this.getWebView());
	}

	private void getWidgetInfo(String text, WebView webView) {
		// For empty text, no callback reaches the page.
		if (!TextUtils.isEmpty(text)) {
			XmlParserTemplate parserTmp = new TextXmlParser();
			// These values come from element bodies; the attribute parsers below read appId and
			// version from the widget element and src from the icon element.
			String updateurl = parserTmp.getXMLValue(text, "updateurl");
			String description = parserTmp.getXMLValue(text, "description");
			String name = parserTmp.getXMLValue(text, "name");
			String appIdKey = "appId";
			parserTmp = new AttrXmlParser(appIdKey);
			String appId = parserTmp.getXMLValue(text, "widget");
			String version = "version";
			parserTmp = new AttrXmlParser(version);
			String ver = parserTmp.getXMLValue(text, "widget");
			String src = "src";
			parserTmp = new AttrXmlParser(src);
			String icon = parserTmp.getXMLValue(text, "icon");
			// keys and values are parallel arrays whose positions must match, e.g. index 1 pairs
			// "appId" with the widget's appId attribute.
			String keys[] = { "name", appIdKey, "updateurl", "description",
					"icon", version };
			String values[] = { name, appId, updateurl, description, icon, ver };
			String res = StringUtil.generateJSON(keys, values);
			JSUtil.loadJS(JS_OBJ, 0, CB_GET_WIDGET_INFO, DATATYPE_JSON,
					res, webView);
		}
	}

	/**
	 * 获取主应用ID（应用包名）
	 */
	@JavascriptInterface
	public void getMainWidgetId() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "getMainWidgetId");
		// The app's package name is returned as text.
		String pkgName = DeviceUtil.getAppPackageName(getContext());
		JSUtil.loadJS(JS_OBJ, 0, CB_GETWIDGET_ID, DATATYPE_TEXT,
				pkgName);
	}

	/**
	 * 获取推送消息
	 */
	@Deprecated
	@JavascriptInterface
	public void getPushMsg() {
	}

	/**
	 * 删除推送消息记录
	 * 
	 * @param msgKey
	 */
	@Deprecated
	@JavascriptInterface
	public void deletePushMsg(String msgKey) {
	}

	/**
	 * 清除缓存
	 */
	@JavascriptInterface
	public void cleanCache() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "cleanCache");
		// Only the topmost window's WebView cache is cleared, while cookies are cleared through
		// the context.
		WebView webView = TmbWindow.getTopWebView();
		if (webView != null) {
			WebViewUtil.clearCache(webView);
			WebViewUtil.clearCookies(getContext());
			JSUtil.loadJS(JS_OBJ, 0, CB_CLEAN_CACHE, DATATYPE_INT, 0,
					webView);
			LogUtil.i(TAG, "清除缓存成功");
		} else {
			// With no WebView the callback reports 1, and the null view is passed as its target.
			JSUtil.loadJS(JS_OBJ, 0, CB_CLEAN_CACHE, DATATYPE_INT, 1,
					webView);
			LogUtil.i(TAG, "清除缓存失败");
		}
	}

	/**
	 * 关闭MDM程序
	 */
	@JavascriptInterface
	public void exit() {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "exit");
		// The flag must be set before finish, because onStop reads it to skip the background
		// callback.
		TmbWindow.setQuit(true);

		((Activity) this.getContext()).finish();
	}

	@Override
	public void onResume(Context context) {

		// Fires on every resume and carries no payload.
		JSUtil.loadJS(JS_OBJ, CB_BECOMEACTIVE);
	}

	@Override
	public void onStop(Context context) {
		if (!TmbWindow.isQuit()) {
			JSUtil.loadJS(JS_OBJ, CB_ENTERBACKGROUND);
		}
	}
}
