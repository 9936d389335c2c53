/*
 * Exposes widget and app management to web pages as the "tmbWidget" JavaScript object. Widgets are
 * directories that SDCardUtil locates by name: one method unzips them in, one deletes them, and
 * others test for or read their index and config files. Apps are launched, installed, uninstalled
 * or queried through intents and system services. Each result is sent back as a call to a named
 * callback on the topmost window's WebView; only isWidgetInstalled reports to this plugin's own
 * WebView.
 */
package com.dalretra.mdm.plugin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalretra.mdm.platform.TmbWindow;
import com.dalretra.mdm.util.JSUtil;
import com.dalretra.mdm.util.ZipObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.log.LogHttpUtlis;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.SDCardUtil;
import mdm.plugin.util.engine.StringUtil;
import mdm.plugin.util.file.FileTools;
import mdm.plugin.util.xml.AttrXmlParser;
import mdm.plugin.util.xml.TextXmlParser;

public class WidgetPlugin extends BasePlugin {

    private static final String TAG = WidgetPlugin.class.getSimpleName();

    /**
     * Does the unzipping for installWidget; one instance is kept for the life of the plugin.
     */
    private ZipObserver zipObserver = new ZipObserver();

    public WidgetPlugin() {
        super();
    }

    public WidgetPlugin(Context context) {
        super(context);
    }

    public WidgetPlugin(Context context, WebView webView) {
        super(context, webView);
    }

    public static final String JS_OBJ = "tmbWidget";

    public static final String CB_START_WIDGET = "cbStartWidget"; // 启动微件回调
    public static final String CB_IS_WIDGET_INSTALLED = "cbIsWidgetInstalled"; // 微件安装状况检查回调
    public static final String CB_INSTALL_WIDGET = "cbInstallWidget"; // 微件安装回调
    public static final String CB_REMOVE_WIDGET = "cbRemoveWidget"; // 微件移除回调
    public static final String CB_GET_WIDGET_INFO = "cbGetWidgetInfo"; // 获取微件信息
    public static final String CB_APK_EXIST = "cbApkExist";// apk是否存在的回调
    /**调用checkAppStartedJS函数时，回掉用的JS方法*/
    public static final String CB_IS_APP_STARTED = "cbcheckAppStarted";
    /**
     * A page-level function, called without the JS_OBJ prefix, that opens a widget window.
     */
    public static final String CB_OPEN_WIN = "openwin";


    /**
     *
     * [动态启动Widget] <br/>
     * 详细描述动态启动Widget的功能
     *
     * @param widgetName
     *            Widget包名称/路径
     * @param animId
     *            加载动画
     * @param callBack
     *            加载Widget完毕后执行的回调函数
     * @param info
     *            用过透传消息常用与推送
     *
     */
    @JavascriptInterface
    public void startWidget(final String widgetName, int animId, String callBack, String info) {
        // The index path is computed here as well as inside startWidgetResultCallback, because the
        // openwin call below needs it too. animId, callBack and info are only logged.
        String widgetIndexPath = SDCardUtil.getWidgetIndexDir(widgetName);
        LogUtil.i(TAG, "widgetName:" + widgetName + " animId:" + animId + " callBack:" + callBack + " info:" + info);
        // The start callback has already fired by the time this returns, so the page gets the
        // status code before any openwin call.
        boolean result = startWidgetResultCallback(widgetName);
        if (result) {
            // Passes the name, the index path and a fixed '10' to openwin, e.g. openwin('news',
            // '<index path of news>','10').
            String js = "javascript:"+CB_OPEN_WIN + "('" + widgetName + "', '"+ widgetIndexPath +"','10')";
            LogUtil.i(TAG, "js:" + js);
            JSUtil.executeJS(js, TmbWindow.getTopWebView());
        }
    }

    private boolean startWidgetResultCallback(String widgetName) {
        boolean ret = false;
        // 检查微件是否已安装
        File widgetIndexFile = new File(SDCardUtil.getWidgetIndexDir(widgetName));
        if (!widgetIndexFile.exists()) {
            // Code 2 means the index file is missing and nothing is opened; code 0 below means it
            // exists.
            JSUtil.loadJS(JS_OBJ, 0, CB_START_WIDGET, DATATYPE_INT, 2, TmbWindow.getTopWebView());
            // 微件未安装
        } else {
            JSUtil.loadJS(JS_OBJ, 0, CB_START_WIDGET, DATATYPE_INT, 0, TmbWindow.getTopWebView());
            ret = true;
        }
        return ret;
    }

    /**
     *
     * [结束Widget] <br/>
     * 详细描述结束Widget的功能
     *
     * @param inResultInfo
     *            停止加载后给回调函数传入信息
     */
    @JavascriptInterface
    public void finishWidget(String inResultInfo) {
        // Always closes the top window with -1; inResultInfo is not used.
        JSUtil.loadJS("tmbWindow", "close", -1, TmbWindow.getTopWebView());
    }

    /**
     * 微件安装_检测
     *
     * @param widgetName
     */
    @JavascriptInterface
    public void isWidgetInstalled(final String widgetName) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"isWidgetInstalled",widgetName);
        File widgetIndexFile = new File(SDCardUtil.getWidgetIndexDir(widgetName));
        // Reports 0 when the widget's index file exists and 1 when it does not.
        JSUtil.loadJS(JS_OBJ, 0, CB_IS_WIDGET_INSTALLED, DATATYPE_INT, widgetIndexFile.exists() ? 0 : 1, getWebView());
    }

    /**
     * 启动APP
     *
     * @param inAppInfo
     * @param inFilter
     * @param inDataInfo
     */
    @JavascriptInterface
    public void loadApp(String inAppInfo, String inFilter, String inDataInfo) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"loadApp",inAppInfo,inFilter,inDataInfo);
        try {
            Intent it = new Intent();
            // inAppInfo is used as the intent action, inDataInfo as the data URI and inFilter as
            // the MIME type.
            it.setAction(inAppInfo);
            Uri uri = Uri.parse(inDataInfo);
            it.setDataAndType(uri, inFilter);
            getContext().startActivity(it);
        } catch (Exception e) {
            // Any failure, including a missing app to handle the intent, is only logged; no
            // callback is sent.
            LogUtil.e(TAG, "No proper apps to found");
        }
    }

    /**
     * 启动APP
     *
     * @param packageName
     */
    @JavascriptInterface
    public void loadApp(String packageName) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"loadApp",packageName);
        Intent activityIntent = new Intent(Intent.ACTION_MAIN, null);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities in the launcher category are scanned, so a package with no launcher
        // activity is never started.
        List<ResolveInfo> apps = getContext().getPackageManager().queryIntentActivities(activityIntent, 0);
        String pkg, cls;
        for (ResolveInfo info : apps) {
            pkg = info.activityInfo.packageName;
            // An empty name skips every entry, so nothing is launched and no error is reported.
            if (TextUtils.isEmpty(packageName) || !packageName.equals(pkg)) {
                continue;
            }
            cls = info.activityInfo.name;
            ComponentName component = new ComponentName(pkg, cls);
            Intent intent = new Intent();
            intent.setComponent(component);
            getContext().startActivity(intent);
            // Stops at the first launcher activity of the matching package.
            break;
        }
    }

    /**
     * [获取微件信息] <br/>
     * 详细描述获取微件信息的功能
     *
     * @param widgetName
     */
    @JavascriptInterface
    public void getWidgetInfo(final String widgetName) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"getWidgetInfo",widgetName);
        // 先读本地配置文件
        if (!isValidWidgetName(widgetName)) {
            LogUtil.e(TAG, "invalid widget name: " + widgetName);
            return;
        }
        File widgetConfFile = new File(SDCardUtil.getWidgetConfDir(widgetName));
        String xmlContent = null;
        FileInputStream fis = null;
        try {
            try {
                fis = new FileInputStream(widgetConfFile);
                // The whole config file is read into one buffer sized by available(), and then
                // decoded with the platform default charset.
                byte[] buff = new byte[fis.available()];
                fis.read(buff);
                xmlContent = new String(buff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If reading failed, xmlContent is still null, and the helper then sends no callback.
        getWidgetInfo(xmlContent, TmbWindow.getTopWebView());
    }

    private void getWidgetInfo(String xmlContent, WebView webView) {
        // Content that is null or empty produces no callback.
        if (!TextUtils.isEmpty(xmlContent)) {
            String searchUrl = null;
            String searchDes = null;
            String searchName = null;
            String searchAppId = null;
            String searchVersion = null;
            String searchSrc = null;

            TextXmlParser parser = new TextXmlParser();
            searchUrl = parser.getXMLValue(xmlContent, "updateurl");
            searchDes = parser.getXMLValue(xmlContent, "description");
            searchName = parser.getXMLValue(xmlContent, "name");

            // appId and version are attributes of the widget element and src is an attribute of
            // the icon element, whereas name, description and updateurl are element texts.
            AttrXmlParser attrXmlParser = new AttrXmlParser("appId");
            searchAppId = attrXmlParser.getXMLValue(xmlContent, "widget");
            attrXmlParser = new AttrXmlParser("version");
            searchVersion = attrXmlParser.getXMLValue(xmlContent, "widget");
            attrXmlParser = new AttrXmlParser("src");
            searchSrc = attrXmlParser.getXMLValue(xmlContent, "icon");

            // Keys and values are paired by position, so the two arrays must stay in the same
            // order.
            String jsonStr = StringUtil.generateJSON(new String[] { "name", "appId", "updateurl", "description",
                    "icon", "version" }, new String[] { searchName, searchAppId, searchUrl, searchDes, searchSrc,
                    searchVersion });

            JSUtil.loadJS(JS_OBJ, 0, CB_GET_WIDGET_INFO, DATATYPE_JSON, jsonStr, webView);
        }
    }

    /**
     *
     * [安装Widget] <br/>
     * 详细描述安装Widget的功能
     *
     * @param widgetName
     * @param widgetPath
     */
    @JavascriptInterface
    public void installWidget(final String widgetName, final String widgetPath) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"installWidget",widgetName,widgetPath);
        if (!isValidWidgetName(widgetName)) {
            LogUtil.e(TAG, "invalid widget name: " + widgetName);
            return;
        }
        // The archive path is resolved through handleBoxPath and unpacked into the widget's root
        // directory; no callback reports the result.
        zipObserver.unzipFile(StringUtil.handleBoxPath(widgetPath), SDCardUtil.getWidgetRootDir(widgetName));
    }

    /**
     * Accepts a non-empty name only if no segment is exactly "..", splitting on both / and \. For
     * example "a/../b" fails, while "a..b" passes.
     */
    private static boolean isValidWidgetName(String widgetName) {
        if (TextUtils.isEmpty(widgetName)) {
            return false;
        }
        for (String segment : widgetName.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 移除微件
     *
     * @param widgetName
     */
    @JavascriptInterface
    public void removeWidget(final String widgetName) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"removeWidget",widgetName);
        if (!isValidWidgetName(widgetName)) {
            // An invalid name reports 1, the same code as a failed delete, and touches no files.
            JSUtil.loadJS(JS_OBJ, 0, CB_REMOVE_WIDGET, DATATYPE_INT, 1, TmbWindow.getTopWebView());
            return;
        }
        // Reports 0 when deleteDirectory returns true and 1 otherwise.
        JSUtil.loadJS(JS_OBJ, 0, CB_REMOVE_WIDGET, DATATYPE_INT, FileTools.deleteDirectory(SDCardUtil.getWidgetRootDir(widgetName))? 0 : 1, TmbWindow.getTopWebView());
    }

    /**
     * 安装apk
     *
     * @param inAppPath
     */
    @JavascriptInterface
    public void installApp(String inAppPath) {

        String strPath = "";

        // Box-root paths are mapped by handleBoxPath. Any other path is appended as-is to the
        // external storage root, so it must start with a separator: "/a.apk" under "/sdcard" gives
        // "/sdcard/a.apk".
        if (StringUtil.isBoxRoot(inAppPath)) {
            strPath = StringUtil.handleBoxPath(inAppPath);
        } else {
            strPath = android.os.Environment.getExternalStorageDirectory() + inAppPath;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the file to the system package installer by MIME type; no callback reports the
        // outcome.
        intent.setDataAndType(Uri.fromFile(new File(strPath)), "application/vnd.android.package-archive");
        getContext().startActivity(intent);
    }

    /**
     * 卸载apk
     */
    @JavascriptInterface
    public void uninstallApk(String packageName) {
        try {
            // Asks the system uninstall screen to remove the package; any exception is swallowed.
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstall_intent = new Intent(Intent.ACTION_DELETE, packageURI);
            getContext().startActivity(uninstall_intent);
        } catch (Exception e) {
        }
    }

    /**
     * 检查apk应用是否存在
     */
    @JavascriptInterface
    public void checkApkExist(String packageName) {
        // A null or empty name reports 0 without asking the package manager. With null, the name
        // passed back is the text null.
        if (packageName == null || "".equals(packageName)) {
            // 是否安装了
            String cbApkExistJS = "javascript:" + JS_OBJ + "." + CB_APK_EXIST + "('" + packageName + "', 0 )";
            JSUtil.executeJS(cbApkExistJS, TmbWindow.getTopWebView());
            return;
        }

        try {
            // With GET_UNINSTALLED_PACKAGES, a package that was removed but kept its data also
            // counts as present and reports 1.
            getContext().getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            // 是否安装了
            String cbApkExistJS = "javascript:" + JS_OBJ + "." + CB_APK_EXIST + "('" + packageName + "', 1 )";
            JSUtil.executeJS(cbApkExistJS, TmbWindow.getTopWebView());
        } catch (PackageManager.NameNotFoundException e) {
            // 是否安装了
            String cbApkExistJS = "javascript:" + JS_OBJ + "." + CB_APK_EXIST + "('" + packageName + "', 0 )";
            JSUtil.executeJS(cbApkExistJS, TmbWindow.getTopWebView());
        }
    }

    /**
     * 检查apk 是否启动过 <br>
     */
    @JavascriptInterface
    public void checkAppStarted(String packageName) {
        String jsStr;
        // Reports 1 or 0 together with the package name.
        if(isAppStarted(packageName)){
            jsStr = "javascript:"+ JS_OBJ +"." + CB_IS_APP_STARTED + "('"+ packageName + "', 1)";
        }else {
            jsStr = "javascript:"+ JS_OBJ +"." + CB_IS_APP_STARTED + "('"+ packageName + "', 0)";
        }
        JSUtil.executeJS(jsStr, TmbWindow.getTopWebView());
    }



    /**
     * A package counts as started only if a running process name equals it exactly, so a process
     * such as "pkg:remote" does not match. A SecurityException leaves the result false.
     */
    private boolean isAppStarted(String packageName)
    {
        boolean isStarted = false;
        try
        {
            ActivityManager mActivityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> run = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo pro : run)
            {
                if (pro.processName.equals(packageName))
                {
                    isStarted = true;
                    break;
                }
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace(); // 没有GET_TASKS权限
        }
        return isStarted;
    }
}
