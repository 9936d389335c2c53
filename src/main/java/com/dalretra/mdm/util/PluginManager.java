/*
 * Reads a plugin list from an XML asset, creates each listed class by reflection as a BasePlugin,
 * and keeps the results in one shared list of PluginInfo records. initPlugins picks the config
 * file, init opens it into mXmlParser, and the parser-driven initiatePlugins fills pluginInfos,
 * first adding the four built-in plugins when the project is a plugin project. loadPlugins then
 * binds every plugin to a Context and WebView on the UI thread and exposes it to JavaScript under
 * its object name. The notify methods pass lifecycle, page and dialog events to every plugin in
 * list order, and do nothing while the list is unbuilt.
 */
package com.dalretra.mdm.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.constants.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.util.common.ActivityUtil;
import mdm.plugin.util.common.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 整个APK内插件注册及触发通知管理类
 */
public class PluginManager {

	/**
	 * UTF-8 编码常量值
	 */
	private static final String UTF_8 = "UTF-8";
	
	/**
	 * 主程序插件配置文件
	 */
	private static final String XML_MAIN = "MDMPlugin.xml";
	/**
	 * Config read when isPluginProject is true; XML_MAIN is read otherwise.
	 */
	private static final String XML_PLUGIN = "plugin.xml";
	private static final String TAG = PluginManager.class.getSimpleName();

	/**
	 * Shared registry, reused and cleared on every parse; its order is both the injection order
	 * and the notification order, with built-ins first when they are added.
	 */
	private List<PluginInfo> pluginInfos;
	/**
	 * Replaced by each init call; the parse step reads whatever stream init last attached.
	 */
	private XmlPullParser mXmlParser;
	
	/**
	 * 内置的插件列表
	 */
	private static final String[] mainPlugins = new String[]{PluginClassName.WINDOW, 
		                                                     PluginClassName.WIDGET_ONE, 
		                                                     PluginClassName.WIDGET ,PluginClassName.LOG
		                                                    };
	
	/**
	 * 内置的插件对应的JS对象名称
	 */
	private static final String[] mainPluginJSObjs = new String[]{ "tmbWindow", 
		                                                           "tmbWidgetOne", 
		                                                           "tmbWidget","tmbLog"
		                                                         };

	
    /**
     * Splits the supportPlatform attribute; each piece is compared exactly, so spaces around
     * commas stay part of the piece and stop it matching.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
	/**
	 * 取PluginManager实例
	 * @return PluginManager
	 */
	public static final PluginManager getInstance() {
		// Holder idiom: INSTANCE is created when Singleton is first touched, and the JVM's class
		// initialisation makes that happen once even across threads.
		return Singleton.INSTANCE;
	}

	private PluginManager() {
	}

	/**
	 * For example, true reads plugin.xml and also registers the built-in plugins; false reads
	 * MDMPlugin.xml alone.
	 */
	public final void initPlugins(boolean isPluginProject) {
		String configName = isPluginProject ? XML_PLUGIN: XML_MAIN;
		initiatePlugins(configName, isPluginProject);
	}

	private final void initiatePlugins(String configFile, boolean isPluginProject) {
		// When opening fails, pluginInfos is left exactly as it was, because the clearing step
		// only runs during a parse.
		if (!init(configFile)) {
			LogUtil.e(TAG, "Init xml Parser failed");
			return;
		} 
		initiatePlugins(mXmlParser, isPluginProject);
	}

	/**
	 * Returns false when the factory gives no parser, the asset is not on the classpath, or
	 * setInput throws; loading through the class rather than an AssetManager means no Context is
	 * needed.
	 */
	private final boolean init(String configFile) {
		boolean bResult = true;
		try {
			mXmlParser = XmlPullParserFactory.newInstance().newPullParser();
			InputStream inputStream = null;
			// Looked up through the class loader, e.g. "/assets/plugin.xml"; a null result is
			// handled by the check that follows.
			inputStream = PluginManager.class.getResourceAsStream("/assets/" + configFile);
			if (mXmlParser == null || inputStream == null) {
				bResult = false;
				LogUtil.e(TAG, "Error: Get xmlParser or inputstream fail");
			} else {
				mXmlParser.setInput(inputStream, UTF_8);
			}
		} catch (XmlPullParserException e) {
			LogUtil.e(TAG, "Error: XmlPullParserException", e);
			bResult = false;
		}

		return bResult;
	}

	/**
	 * 解析插件配置文件并生成插件对象
	 * @param xmlParser 插件配置文件解析器
	 * @param isPluginProject 是否为插件项目
	 */
	private void initiatePlugins(XmlPullParser xmlParser, boolean isPluginProject) {
		// Reusing and clearing the list makes a second parse replace earlier entries instead of
		// appending to them.
		if (pluginInfos==null) {
			pluginInfos = new ArrayList<PluginInfo>();
		}else {
			pluginInfos.clear();
		}
		// Built-ins go in before the XML entries, so the duplicate check below drops any XML entry
		// that names a built-in class.
		if(isPluginProject){
			initiateMainPlugins();
		}
		String className = null;
		String objName = null;
		String info = null;
		BasePlugin pluginObj = null;
		PluginInfo pluginInfo = null;
		String onload = null;
		String supportPlatform = null;
		int evtType;
		try {
			// Pull loop: only start tags are looked at, nesting is not checked, and tags other
			// than the plugin tag are skipped.
			for (evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser.next()) {
				if (evtType != XmlPullParser.START_TAG) {
					continue;
				}
				String tagName = xmlParser.getName();
				if (XML.TAG_PLUGIN.equalsIgnoreCase(tagName)) {
					className = xmlParser.getAttributeValue(null, XML.ATTR_CLASS_NAME);
					objName = xmlParser.getAttributeValue(null, XML.ATTR_OBJ_NAME);
					info = xmlParser.getAttributeValue(null, XML.ATTR_INFO);
					onload = xmlParser.getAttributeValue(null, XML.ATTR_ONLOAD);
					supportPlatform = xmlParser.getAttributeValue(null,XML.ATTR_SUPPORT_PLATFORM);
					if (TextUtils.isEmpty(className)) {
						LogUtil.e(TAG,"插件类名配置项className为空，不生成插件对象");
						continue;
					}
					// Case-insensitive match on class name, so the first registration of a class
					// wins and later ones are only logged.
					if(isPluginDuplicate(pluginInfos,className)){
						LogUtil.e(TAG,className+" 已经存在，不生成插件对象");
						continue;
					}
					if(!isSupportPlatform(supportPlatform)){
						LogUtil.e(TAG,className+" 不支持当前MDM引擎版本，不生成插件对象");
						continue;
					}
					pluginInfo = new PluginInfo();
					pluginInfo.setClassName(className);
					pluginInfo.setObjName(objName);
					pluginInfo.setInfo(info);
					// Missing or empty onload means true, and any value other than "false" in any
					// case also means true; e.g. "FALSE" gives false while "no" gives true.
					pluginInfo.setOnload(TextUtils.isEmpty(onload) ? true : !onload.equalsIgnoreCase("false"));
					pluginInfo.setSupportPlatform(supportPlatform);
					pluginObj = initiatePlugin(className);
					// An XML entry is kept only when its plugin object could be created; an
					// unloadable or non-BasePlugin class leaves no record.
					if (pluginObj != null) {
						pluginInfo.setPlugin(pluginObj);
						pluginInfos.add(pluginInfo);
					} 
				}
			}
		} catch (XmlPullParserException e) {
			// A parse error ends the loop, but entries added before it stay in the list.
			LogUtil.e(TAG, "XmlPullParserException", e);
		} catch (IOException e) {
			LogUtil.e(TAG, "IOException", e);
		}

	}
	
	
	/**
	 * Pairs mainPlugins[i] with mainPluginJSObjs[i], so both arrays must keep the same length and
	 * order; these records keep onload true and no supportPlatform, and are added whatever
	 * initiatePlugin returns.
	 */
	private void initiateMainPlugins(){
		int mainPluginNum = mainPlugins.length;
		String className = null;
		PluginInfo pluginInfo = null;
		BasePlugin pluginObj = null;
		for(int i=0;i<mainPluginNum;i++){
			className = mainPlugins[i];
			pluginInfo = new PluginInfo();
			pluginInfo.setObjName(mainPluginJSObjs[i]);
			pluginInfo.setClassName(className);
			pluginObj = initiatePlugin(className);
			pluginInfo.setPlugin(pluginObj);
			pluginInfos.add(pluginInfo);
		}
	}
	
	/**
	 * 根据类名称字符串生成插件对象
	 * @param className 类名
	 * @return BasePlugin对象，如果生成失败返回null
	 */
	private BasePlugin initiatePlugin(String className){
		Class<?> cls;
		BasePlugin pluginObj = null;
		try {
			cls = Class.forName(className);
			if (cls != null && BasePlugin.class.isAssignableFrom(cls)) {
				pluginObj = (BasePlugin) cls.newInstance();
			}
		} catch (ClassNotFoundException cnfe) {
			LogUtil.e(TAG, "生成插件对象异常，ClassNotFoundException",cnfe);
		} catch (IllegalArgumentException iae) {
			LogUtil.e(TAG, "生成插件对象异常，IllegalArgumentException",iae);
		} catch (InstantiationException ie) {
			LogUtil.e(TAG, "生成插件对象异常，InstantiationException",ie);
		} catch (IllegalAccessException iae) {
			LogUtil.e(TAG, "生成插件对象异常，IllegalAccessException",iae);
		}
		return pluginObj;
	}
	
	/**
	 * 查看生成的插件对象列表中是否有重复对象。按类名区分是否重复
	 * @param pluginInfos 插件信息列表
	 * @param className 类名称
	 * @return true,重复；false，不重复
	 */
	private boolean isPluginDuplicate(List<PluginInfo> pluginInfos,String className){
		// Linear scan that relies on every stored className being non-null, which both
		// registration paths ensure.
		for(PluginInfo info:pluginInfos){
			if(info.getClassName().equalsIgnoreCase(className)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing but log when either argument is null; an empty or unbuilt list is rebuilt on
	 * the calling thread before the injection is posted.
	 */
	public void loadPlugins(final Context context,final WebView webView,boolean isPluginProject) {
		if (context != null && webView !=null) {
			if (pluginInfos == null || pluginInfos.size() == 0) {
				LogUtil.i(TAG,"插件信息列表为空，重新生成");
				this.initPlugins(isPluginProject);
			}
			// WebView calls belong on the UI thread, so the injection itself is handed to
			// ActivityUtil.runOnUIThread.
			ActivityUtil.runOnUIThread(context,new Runnable() {
				@Override
				public void run() {
					loadPlugins(context,webView);
				}
			});
			
		} else {
			// Logs true for whichever argument was null.
			LogUtil.i(TAG, "上下文引用context = " + (context == null) 
			                +"要注入插件的WebView对象 ="+( webView == null));
		}
	}

	/**
	 * Every non-null plugin receives the context and WebView, even when onload is false; only
	 * plugins with onload true are exposed to JavaScript.
	 */
	private void loadPlugins(Context context,WebView webView) {
		LogUtil.i(TAG, "-------------插件注入操作开始-------------");
		for (PluginInfo pluginInfo : pluginInfos) {
			String objName = pluginInfo.getObjName();
			LogUtil.i(TAG,pluginInfo.toString());
			BasePlugin plugin = pluginInfo.getPlugin();
			if (plugin != null) {
				plugin.initContext(context);
				plugin.initWebView(webView);
			}
			if (plugin != null && pluginInfo.isOnload()) {
				// The plugin is reachable from page scripts under objName, e.g. the window plugin
				// as tmbWindow.
				webView.addJavascriptInterface(plugin, objName);
			} else {
				LogUtil.i(TAG, "插件对象为空，或者onload属性为false，不做注入操作");
			}
		}
		LogUtil.i(TAG, "-------------插件注入操作结束-------------");
	}
	
	/**
	 * 验证当前MDM引擎版本是否支持该插件，supportPlatforms为空则表示所有MDM引擎版本支持，否则，对比当前MDM引擎版本名称
	 * @param supportPlatforms 插件支持的平台
	 * @return true(支持)；false（不支持）
	 */
	private boolean isSupportPlatform(String supportPlatforms){
		if(!TextUtils.isEmpty(supportPlatforms)){
			String[] supportPlatformArray = COMMA_PATTERN.split(supportPlatforms);
			for(String platform:supportPlatformArray){
				if(Constants.MDM_VERSION_CODE.equals(platform)){
					LogUtil.i(TAG,"插件支持当前引擎版本："+platform);
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Checks only for null; an empty list simply runs the loop zero times.
	 */
	public void notifyOnAppCreate(Context context) {
		if (pluginInfos != null) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onAppCreate(context);
			}
		}
	}

	public void notifyOnAppTerminate(Context context) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onAppTerminate(context);
			}
		}
	}
	
	/**
	 * Forwards every argument unchanged to each plugin's onPageStarted.
	 */
	public void notifyOnPageStarted( WebView view,String url,
			String currUrl, Bitmap favicon,
			boolean isForward,boolean isOpenWindow){
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onPageStarted(view, url, currUrl, favicon, 
						isForward, isOpenWindow);
			}
		}
	}

	/**
	 * Same fan-out as the notify methods, passing the load error to each plugin.
	 */
	public void onReceivedError(WebView view,int errorCode, String description,
                                          String failingUrl){
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onReceivedError(view,errorCode,description,failingUrl);
			}
		}
	}

	public void notifyOnPageFinished( WebView view, String url, 
			int animInID, int animOutID, int animDuration,
			boolean isForward, boolean isOpenWindow,boolean isIndex) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onPageFinished(view, url, animInID,
						animOutID, animDuration, isForward,
						isOpenWindow,isIndex);
			}
		}
	}

	public void notifyOnCreate(Context context, Bundle savedInstanceState) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onCreate(context, savedInstanceState);
			}
		}
	}

	public void notifyOnStart(Context context) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onStart(context);
			}
		}
	}

	public void notifyOnResume(Context context) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onResume(context);
			}
		}
	}

	public void notifyOnPause(Context context) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onPause(context);
			}
		}
	}

	public void notifyOnStop(Context context) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onStop(context);
			}
		}
	}

	public void notifyOnDestroy(Context context) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onDestroy(context);
			}
		}
	}

	public void notifyOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {
				pluginInfo.plugin.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The first plugin returning a non-null Dialog wins and later plugins are not asked; returns
	 * null when none answers or the list is empty.
	 */
	public Dialog notifyOnCreateDialog(int id) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			Dialog dialog = null;
			for (PluginInfo pluginInfo : pluginInfos) {
				dialog = pluginInfo.plugin.onCreateDialog(id);
				if (dialog != null) {
					break;
				}
			}
			return dialog;
		} 
		
		return null;
	}
	
	

	/**
	 * Tells each plugin the new orientation, true meaning landscape.
	 */
	public final void notifyOnScreenSwitched(boolean isLandscape) {
		if (pluginInfos != null && pluginInfos.size() != 0) {
			for (PluginInfo pluginInfo : pluginInfos) {				
				pluginInfo.plugin.onScreenSwitched(isLandscape);
			}
		}
	}

	private static class Singleton {
		public static final PluginManager INSTANCE = new PluginManager();
	}
	
	/**
	 * Fully qualified names resolved by Class.forName, so renaming or moving these classes means
	 * updating these strings.
	 */
	public interface PluginClassName{
		/**
		 * 窗体操作插件类名
		 */
		public static final String WINDOW = "com.dalretra.mdm.plugin.WindowPlugin";
		/**
		 * 首页小部件操作插件类名
		 */
		public static final String WIDGET_ONE = "com.dalretra.mdm.plugin.WidgetOnePlugin";
		/**
		 * 其它小部件操作插件类名
		 */
		public static final String WIDGET = "com.dalretra.mdm.plugin.WidgetPlugin";
		
		public static final String LOG = "com.dalretra.mdm.plugin.LogPlugin";
	}

	/**
	 * XML文件插件配置节点标记
	 */
	public interface XML {
		/**
		 * 插件配置标记
		 */
		String TAG_PLUGIN = "mdm-plugin";
		/**
		 * 插件类全路径属性
		 */
		String ATTR_CLASS_NAME = "className";
		/**
		 * 插件别名属性
		 */
		String ATTR_OBJ_NAME = "objName";
		/**
		 * 插件描述属性
		 */
		String ATTR_INFO = "info";
		/**
		 * 插件onload属性
		 */
		String ATTR_ONLOAD = "onload";

		/**
		 * 插件引擎支持版本
		 */
		String ATTR_SUPPORT_PLATFORM = "supportPlatform";
	}

	/**
	 * Non-static inner record, so each instance carries a reference to PluginManager; the notify
	 * methods read its public plugin field directly.
	 */
	public class PluginInfo implements Serializable {
	
		private static final long serialVersionUID = 1L;
		
		public String className, objName, info;
		public BasePlugin plugin;
		/**
		 * Defaults to true, which is what makes the built-in plugins injectable.
		 */
		public boolean onload = true;
		public String supportPlatform;

		
		public PluginInfo() {
			
		}
		/**
		 * Leaves supportPlatform unset; the parser uses the no-argument constructor and setters
		 * instead.
		 */
		public PluginInfo(String className, String objName, String info, boolean onload, BasePlugin plugin) {
			this.className = className;
			this.objName = objName;
			this.info = info;
			this.onload = onload;
			this.plugin = plugin;
		}
		public String getClassName() {
			return className;
		}
		public void setClassName(String className) {
			this.className = className;
		}
		public String getObjName() {
			return objName;
		}
		public void setObjName(String objName) {
			this.objName = objName;
		}
		public String getInfo() {
			return info;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public boolean isOnload() {
			return onload;
		}
		public void setOnload(boolean onload) {
			this.onload = onload;
		}
		public String getSupportPlatform() {
			return supportPlatform;
		}
		public void setSupportPlatform(String supportPlatform) {
			this.supportPlatform = supportPlatform;
		}
		public BasePlugin getPlugin() {
			return plugin;
		}
		public void setPlugin(BasePlugin plugin) {
			this.plugin = plugin;
		}
		@Override
		public String toString() {
			return "注入插件:" + objName + " 类包名:" + className +
					"  插件对象:"+plugin+
					"  插件支持的引擎版本 "+supportPlatform;
		}
		
		
		
	}
	
	public interface XML2 {

		String TAG_PLUGIN = "plugin";
		String ELEM_DESC = "description";
		String ELEM_CLASSNAME = "className";
		String ELEM_CNNAME ="cnName";
		String ELEM_TYPE = "type";
		String ATTR_OBJECT_NAME = "name";
		String ATTR_ONLOAD = "onload";
		String ATTR_ENGINE = "engine";
		String ATTR_VERSION = "version";
	}

}
