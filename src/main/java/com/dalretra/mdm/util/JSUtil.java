/*
 * Builds javascript: URLs that call a named function on a named page object and runs them in a
 * WebView on the UI thread, logging each call through LogHttpUtlis. Each loadJS overload appends
 * the prefix, object, function name and arguments, hands the text to one of the two executeJS
 * methods, then logs the same values. Overloads without a WebView parameter target TmbWindow's top
 * WebView. String data is escaped and placed in single quotes, while int data is written bare. The
 * context stored by initContext is what executeJS passes to ActivityUtil.runOnUIThread.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.platform.TmbWindow;

import mdm.plugin.log.LogHttpUtlis;
import mdm.plugin.util.common.ActivityUtil;
import mdm.plugin.util.common.LogUtil;

public final class JSUtil {
    private static final String TAG = JSUtil.class.getSimpleName();
    /**
     * Only initContext sets this field, and it is shared by every call in the class.
     */
    private static Context mContext;
    public static final String JS_PREFIX = "javascript:";

    public static void initContext(Context context) {
        // Keeps the first non-null context given; a later call replaces it only while the field is
        // still null.
        if (null == mContext) {
            mContext = context;
        }
    }

    public static Context getContext() {
        return mContext;
    }

    private static String escapeJsString(String s) {
        if (null == s) {
            // Null stays null, and StringBuilder appends it as the text null, so callers produce
            // 'null' inside the quotes.
            return null;
        }
        // Extra capacity leaves room for escapes, each of which adds five characters.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 在顶层WebView中执行JS脚本
     */
    public static void executeJS(String jsScript) {
        // The target is looked up at call time; if there is no top WebView, the two-argument
        // overload logs and returns.
        executeJS(jsScript, TmbWindow.getTopWebView());
    }

    /**
     * 在UI线程中执行JS脚本
     *
     * @param js      当前要执行的JS脚本
     * @param webView 执行脚本的WebView对象
     */
    public static void executeJS(final String js, final WebView webView) {
        // Rejects empty scripts and any script without the javascript: prefix, so a plain URL is
        // never loaded through this path.
        if (TextUtils.isEmpty(js) || !js.startsWith(JS_PREFIX)) {
            LogUtil.i(TAG, "当前要执行的JS脚本不能为空且必须以javascript:开头");
            return;
        }

        if (null == webView) {
            LogUtil.i(TAG, "当前要执行的JS脚本的WebView对象不能为空");
            return;
        }

        try {
            // loadUrl is posted to the UI thread through ActivityUtil with the stored context; the
            // catch only logs, so a failure here drops the script.
            ActivityUtil.runOnUIThread(mContext, new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(js);
                    LogUtil.d(TAG, "当前执行的JS:" + js);
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "当前窗口执行JS出错:" + e.toString());
        }
    }

    public static void loadJS(String jsObj, int opCode, String callbackName,
                              int dataType, String data, WebView webView) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(opCode).append(",").append(dataType);
        js.append(",'").append(escapeJsString(data)).append("')");
        executeJS(js.toString(), webView);
        // Logging happens even when executeJS rejected the script or had no WebView, since
        // executeJS returns nothing.
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, String.valueOf(opCode), String.valueOf(dataType), String.valueOf(data));
    }

    public static void loadJS(String jsObj, int opCode, String callbackName,
                              int dataType, String data) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(opCode).append(",").append(dataType);
        js.append(",'").append(escapeJsString(data)).append("')");
        executeJS(js.toString());
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, String.valueOf(opCode), String.valueOf(dataType), String.valueOf(data));
    }

    /**
     * Same call shape with data as a bare number, for example javascript:app.onResult(1,2,5).
     */
    public static void loadJS(String jsObj, int opCode, String callbackName,
                              int dataType, int data, WebView webView) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(opCode).append(",").append(dataType);
        js.append(",").append(data).append(")");
        executeJS(js.toString(), webView);
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, String.valueOf(opCode), String.valueOf(dataType), String.valueOf(data));
    }

    public static void loadJS(String jsObj, int opCode, String callbackName,
                              int dataType, int data) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(opCode).append(",").append(dataType);
        js.append(",").append(data).append(")");
        executeJS(js.toString());
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, String.valueOf(opCode), String.valueOf(dataType), String.valueOf(data));
    }

    /**
     * A single quoted, escaped string argument, for example javascript:app.cb('ok').
     */
    public static void loadJS(String jsObj, String callbackName, String data,
                              WebView webView) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("('");
        js.append(escapeJsString(data)).append("')");
        executeJS(js.toString(), webView);
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, data);
    }

    public static void loadJS(String jsObj, String callbackName, String data) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("('");
        js.append(escapeJsString(data)).append("')");
        executeJS(js.toString());
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, data);
    }

    /**
     * A single bare number argument, for example javascript:app.cb(7).
     */
    public static void loadJS(String jsObj, String callbackName, int data,
                              WebView webView) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(data).append(")");
        executeJS(js.toString(), webView);
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, String.valueOf(data));
    }

    public static void loadJS(String jsObj, String callbackName, int data) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(data).append(")");
        executeJS(js.toString());
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, String.valueOf(data));
    }

    /**
     * No arguments, giving javascript:app.cb().
     */
    public static void loadJS(String jsObj, String callbackName,
                              WebView webView) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(").append(")");
        executeJS(js.toString(), webView);
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName);
    }

    public static void loadJS(String jsObj, String callbackName) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(").append(")");
        executeJS(js.toString());
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName);
    }

    /**
     * Unlike the other overloads, dataType and percent are inserted without quotes or escaping, so
     * they must already be valid JavaScript expressions; for example, 3, "1", "50" and 1024 give
     * javascript:app.cb(3,1,50,1024).
     */
    public static void loadJS(String jsObj, String callbackName, int opCode,
                              String dataType, String percent, int buffSize) {
        StringBuilder js = new StringBuilder();
        js.append(JS_PREFIX).append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(opCode).append(",").append(dataType).append(",");
        js.append(percent).append(",").append(buffSize).append(")");
        executeJS(js.toString());
        LogHttpUtlis.getInstance().Httplog(jsObj, callbackName, String.valueOf(opCode), dataType, percent, String.valueOf(buffSize));
    }
}
