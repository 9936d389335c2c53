/*
 * Keeps a stack of full-screen WebView pages inside MDMActivity.mGlobalLayout, recorded in two
 * static collections that must stay in step: windows maps each name to its WebPageVO, and
 * windowNames holds the stacking order. open resolves the URL against the current top page, wraps
 * a new WebView in its own RelativeLayout, and pushes it. reLoad and goBack pop back to a named
 * window, remove the layouts above it and re-enable its JavaScript. Popover work is packed into
 * WindowMsgHandler messages, and dialogs and toasts go through MessageHandler. The shared
 * AnimationSet is built in a fixed order: beginAnimition, then the setters and make* calls, then
 * commitAnimition.
 */
package com.dalretra.mdm.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.constants.Constants;
import com.dalretra.mdm.pojo.PopoverScriptVO;
import com.dalretra.mdm.pojo.PopoverVO;
import com.dalretra.mdm.pojo.WebPageVO;
import com.dalretra.mdm.pojo.WindowScriptVO;
import com.dalretra.mdm.util.JSUtil;
import com.dalretra.mdm.util.MDMWebViewClient;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.PluginManager;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.MDMAlertButtonDialog;
import com.dalretra.mdm.view.PullToRefreshWebView;

import java.io.File;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.ResourcesUtil;
import mdm.plugin.util.engine.SDCardUtil;
import mdm.plugin.util.engine.StringUtil;
import mdm.plugin.util.file.FileTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stack, the last-open timestamp and the quit flag are static, so every instance reads and
 * changes the same windows. Per-instance fields hold only the context, the header and footer
 * views, the animation set, the toast and the back-press time.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TmbWindow {
    
    private static final String TAG = "TMDWindowManager3.0";
    
    /**
     * Time in ms of the last open call that got past the empty-URL and already-on-top checks. Both
     * open variants ignore a call that comes within 1000 ms of it. Example: calls at 5000, 5600
     * and 6400 open only at 5000, because the ignored call at 5600 also moves start forward.
     */
    private static long start = 0;
    private Context context;
    /**
     * Object name passed to JSUtil.loadJS when the tmbStartload and tmbOnload page callbacks fire.
     */
    public final String JS_OBJ = "window";
    /**
     * Object name used by reLoad to run the CB_GOBACK callback on the page that has just come back
     * to the top.
     */
    public final String JS_OBJ_New = "tmbWindow";
    
    public static final String CB_GOBACK = "cbGoBack";
    
    /**
     * Layout that was on top just before the current open call, or null when the stack was empty.
     * handleExistence skips removing this layout while it pops entries.
     */
    public static RelativeLayout oldPageLayout;
    
    //header
    private WebView headerWebView;

    //footer
    private WebView footerWebView;

    //popover 动画集合
    private AnimationSet animationSet;
    
    /**
     * Time of the last back press that showed the "press again" toast. It starts at 0, so the very
     * first press always shows the toast.
     */
    private long firstTime = 0;
    /**
     * Longest gap in ms between two back presses for the second press to exit.
     */
    private static final long BACK_INTERVAL_TIME = 1000;
    
    /**
     * Values of opId accepted by setBounce. Any other value leaves the pull flag unchanged.
     */
    public static final String DISABLE_WINDOW_BOUNCE = "0";
    public static final String ENABLE_WINDOW_BOUNCE = "1";
    
    /**
     * inType values for the bounce methods: "0" means header and "1" means footer. openSlibing and
     * showSlibing use "1" and "2" instead.
     */
    public static final String NOTIFY_HEADER_BOUNCE_EVENT = "0";
    public static final String NOTIFY_FOOTER_BOUNCE_EVENT = "1";
    
    /**
     * inStatus value that enables notification in notifyBounceEvent. Any other status disables it
     * for the given side.
     */
    public static final String ENABLE_NOTIFY_BOUNCE_EVENT = "1";
    
    /**
     * Set only through setQuit. exitApp sets it to true before sending the exit message.
     */
    private static boolean bQuit = false;
    
    /**
     * inReverse value that makes setAnimitionAutoReverse play alternate repeats backwards.
     */
    public static final int ANIMATION_AUTO_REVERSE = 1;
    /**
     * Full URL of the latest open call, query included. handleParamString saves it on API 11 and
     * above, and getUrlQuery returns the part after '?'.
     */
    public static String paramString = null;
    
    public static final int ENABLE_HEADER_FOOTER_BOUNCE = 3;
    /**
     * Holds one entry per name in windowNames. open always puts and pushes together, and every pop
     * is paired with a remove, so the two stay in step.
     */
    public static Map<String,WebPageVO> windows = new HashMap<String,WebPageVO>();
    //窗口名称栈
    public static Stack<String> windowNames = new Stack<String>();
    /**
     * Name of the window being opened, read by handleExistence and openSlibing. reLoad does not
     * change it. ROOT_WINDOW_NAME is a compile-time constant, so it is already set here even
     * though it is declared further down.
     */
    private static String currentWindowName = TmbWindow.ROOT_WINDOW_NAME;
    /**
     * One client shared by every non-HTTP page. Only the six-argument open creates it; the
     * nine-argument open passes on whatever is stored here.
     */
    private static MDMWebViewClient globalWVClient = null;
    
    /**
     * reLoad will not pop to this name when it is the only window left.
     */
    public static final String ROOT_WINDOW_NAME = "root";
    public static final String ERROR_WINDOW_NAME = "root_error";
    
    /**
     * One Toast is kept and reused, so a new message replaces the text of the current toast
     * instead of queuing another.
     */
    private Toast toast;
    /**
     * The context is cast to Activity by goBack and actionSheet, and it is used to create
     * WebViews, dialogs and toasts, so it has to be the hosting Activity.
     */
    public TmbWindow(Context context) {
        this.context = context;
    }
    
    public void setCurrWebView(WebView inWebView) {
    }

    
    /**
     * Resets only the bookkeeping. The layouts already added to mGlobalLayout stay attached.
     */
    public static void clearAllWindows() {
        currentWindowName = ROOT_WINDOW_NAME;
        windows.clear();
        windowNames.clear();
    }
    
    /**
     * 打开窗口
     * @param inWndName 窗口名称
     * @param inDataType 打开的URL所指向的资源的数据类型,0--url 1--data
     * @param url 要打开的网页路径
     * @param inAniID 窗口切换动画的类型
     * @param inWidth 窗口横向移动的距离
     * @param inHeight 窗口纵向移动的距离
     * @param animDuration 动画持续时间
     */
    public final void open(String inWndName, int inDataType, String url,
            String inAniID, int inWidth, int inHeight, int inFlag,
            int animDuration) {
        // Same as the full variant with isIndex false.
        open(inWndName, inDataType, url, inAniID, inWidth, inHeight, inFlag,
                animDuration, false);
    }
    
    /**
     * Variant that takes separate in and out animation ids. Data type, width and height are fixed
     * at 0, and a duration of 0 becomes 250 ms.
     */
    public void open(String inWndName, String url, int inAniID, int outAniId,
            int animDuration, boolean isIndex) {
        LogUtil.i(TAG, "-----2.0打开窗口----------");
        long current = System.currentTimeMillis();
        // 两次打开间隔不超过1秒时忽略
        if (current - start > 1000L) {
            // Returning here leaves start unchanged, so a valid call right after it is not
            // throttled.
            if (TextUtils.isEmpty(url)) {
                LogUtil.e(TAG, "Error: Url is empty");
                return;
            }

            // Opening the name already on top does nothing. A name found deeper in the stack is
            // handled below by handleExistence.
            if (!windowNames.isEmpty()
                    && inWndName.equals(windowNames.peek())) {
                LogUtil.d(TAG, "打开的窗口已经位于栈顶，则直接返回");
                return;
            }
            // Static flags on MDMWebViewClient are set before the new page starts loading. reLoad
            // sets isForward false for its own run and then sets it back to true.
            MDMWebViewClient.isForward = true;
            MDMWebViewClient.isOpenWindow = true;
            MDMWebViewClient.isIndex = isIndex;

            // Must be set before handleExistence runs, because that method searches the stack for
            // this name.
            currentWindowName = inWndName;
            MessageHandler.sendCloseDialogMsg();
            // The page record is built before the URL is resolved; its URL is replaced by the
            // resolved one below.
            WebPageVO webPage = new WebPageVO(inWndName, 0, url,
                    inAniID, outAniId, 0, 0, animDuration == 0 ? 250
                            : animDuration);
            // Clears any back or menu key reporting set up by setReportKey for the previous page.
            MDMActivity.keyFlag = MDMActivity.KEY_NONE;
            
            String absoluteUrl = null;
            boolean isHttp = StringUtil.isHttpUrl(url);
            // generateUrlPath resolves relative paths against getTopWebPage, so this has to run
            // before the new page is pushed. Otherwise the path would be resolved against the new
            // page itself.
            if (!isHttp) {
                absoluteUrl = generateUrlPath(url);
            }
            else {
                absoluteUrl = url;
            }

            // For local pages on API 11 and above, the query string is removed for loading but
            // kept in paramString.
            absoluteUrl = handleParamString(absoluteUrl);

            webPage.setUrl(absoluteUrl);
            LogUtil.i(TAG, "Window Name: [" + inWndName + "] Window Absolute URL绝对路径："
                    + "[" + absoluteUrl + "]");

            // The page being covered has its JavaScript turned off. reLoad turns it back on when
            // that page returns to the top.
            TmbWindow.oldPageLayout = getTopPageLayout();
            if (TmbWindow.oldPageLayout != null) {
                getTopWebView().getSettings().setJavaScriptEnabled(false);
                // If the name is already in the stack, that entry and everything above it are
                // popped, so the name ends up once, on top.
                if (isWindowNameExists(currentWindowName)) {
                    handleExistence();
                }
            }

            WebView newPageWebView = new WebView(context);

            // Created on first use. Its callbacks run tmbStartload and tmbOnload with type 0 on
            // the WebView that is loading, so one client can serve every local page.
            if (globalWVClient == null) {
                globalWVClient = new MDMWebViewClient(context) {
                    @Override
                    public void onPageStarted(WebView view, String url,
                            Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        JSUtil.loadJS(JS_OBJ, "tmbStartload", 0, view);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        JSUtil.loadJS(JS_OBJ, "tmbOnload", 0, view);
                    }
                };

            }
            // HTTP pages get a fresh client of their own, and local pages share globalWVClient.
            WebViewUtil.propertySetting(newPageWebView,
                    (StringUtil.isHttpUrl(url) ? new MDMWebViewClient(context)
                            : globalWVClient));
            WebViewUtil.addJavascriptInterface(newPageWebView, context);

            newPageWebView.loadUrl(absoluteUrl);

            if (((newPageWebView != null)
                    && (newPageWebView.getParent() != null))) {
                ((RelativeLayout) newPageWebView.getParent())
                        .removeView(newPageWebView);
            }
            // Each page gets its own RelativeLayout. Header, footer and popover views are added to
            // it later, and it is what gets added to and removed from mGlobalLayout.
            RelativeLayout parentLayout = new RelativeLayout(context);

            parentLayout.addView(newPageWebView,
                    Constants.RELATIVE_FULL_SCREEN_PARAMS);
            webPage.setWebView(newPageWebView);
            webPage.setRelativeLayout(parentLayout);

            // Added last, so it is drawn above every earlier page.
            MDMActivity.mGlobalLayout.addView(parentLayout,
                    Constants.RELATIVE_FULL_SCREEN_PARAMS);

            // put and push together make this page the result of getTopWebPage and the base for
            // resolving later relative URLs.
            windows.put(currentWindowName, webPage);
            windowNames.push(currentWindowName);
            LogUtil.i(TAG, "操作结束，当前窗口栈:" + windowNames);
        }
        // Runs for throttled calls too, so a burst of calls keeps pushing the allowed time
        // forward.
        start = current;
        LogUtil.i(TAG, "-------------2.0打开窗口结束--------");
    }
    
    /**
     * Variant that takes the animation id as a string and records data type, width and height.
     * Unlike the six-argument open, it never creates globalWVClient.
     */
    public void open(String inWndName, int inDataType, String url,
            String inAniID, int inWidth, int inHeight, int inFlag,
            int animDuration, boolean isIndex) {
        LogUtil.i(TAG, "---------打开窗口开始-------");
        long current = System.currentTimeMillis();
        // Parsed before the interval check, so a non-numeric id throws NumberFormatException even
        // when the call would have been ignored. A null or empty id means 0.
        int aniId = 0;
        if (inAniID != null && !inAniID.equalsIgnoreCase(""))
            aniId = Integer.parseInt(inAniID);
        // 两次打开间隔不超过1秒时忽略
        if (current - start > 1000L) {
            // Returns without logging and without updating start.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            
            if (!windowNames.isEmpty()
                    && inWndName.equals(windowNames.peek())) {
                LogUtil.d(TAG, "打开的窗口已经位于栈顶，则直接返回");
                return;
            }
            MDMWebViewClient.isForward = true;
            MDMWebViewClient.isOpenWindow = true;
            MDMWebViewClient.isIndex = isIndex;

            currentWindowName = inWndName;
            MessageHandler.sendCloseDialogMsg();
            // Uses the constructor that takes data type, one animation id, width and height, with
            // no separate out animation.
            WebPageVO webPage = new WebPageVO(inWndName, inDataType, url,
                    aniId, inWidth, inHeight, animDuration == 0 ? 250
                            : animDuration);
            MDMActivity.keyFlag = MDMActivity.KEY_NONE;
            
            String absoluteUrl = null;
            boolean isHttp = StringUtil.isHttpUrl(url);
            if (!isHttp) {
                absoluteUrl = generateUrlPath(url);
            }
            else {
                absoluteUrl = url;
            }

            absoluteUrl = handleParamString(absoluteUrl);

            webPage.setUrl(absoluteUrl);
            LogUtil.i(TAG, "Window Name: [" + inWndName + "] Window Absolute URL绝对路径："
                    + "[" + absoluteUrl + "]");

            TmbWindow.oldPageLayout = getTopPageLayout();
            if (TmbWindow.oldPageLayout != null) {
                getTopWebView().getSettings().setJavaScriptEnabled(false);
                if (isWindowNameExists(currentWindowName)) {
                    handleExistence();
                }
            }

            WebView newPageWebView = new WebView(context);

            // Reads globalWVClient as left by the six-argument open.
            WebViewUtil.propertySetting(newPageWebView,
                    (StringUtil.isHttpUrl(url) ? new MDMWebViewClient(context)
                            : globalWVClient));
            WebViewUtil.addJavascriptInterface(newPageWebView, context);

            newPageWebView.loadUrl(absoluteUrl);

            if (((newPageWebView != null)
                    && (newPageWebView.getParent() != null))) {
                ((RelativeLayout) newPageWebView.getParent())
                        .removeView(newPageWebView);
            }
            RelativeLayout parentLayout = new RelativeLayout(context);

            parentLayout.addView(newPageWebView,
                    Constants.RELATIVE_FULL_SCREEN_PARAMS);
            webPage.setWebView(newPageWebView);
            webPage.setRelativeLayout(parentLayout);

            MDMActivity.mGlobalLayout.addView(parentLayout,
                    Constants.RELATIVE_FULL_SCREEN_PARAMS);

            windows.put(currentWindowName, webPage);
            windowNames.push(currentWindowName);
            LogUtil.i(TAG, "操作结束，当前窗口栈:" + windowNames + "   操作结束，栈顶容器：" + getTopPageLayout());
        }
        start = current;
        LogUtil.i(TAG, "-------打开窗口结束---------------");
    }
    
    /**
     * Pops entries from the top down until it has popped the one named currentWindowName, leaving
     * only the windows below it; open then pushes the new page under that name. i always equals
     * size-1, because each pass pops exactly once. Example: with [root,a,b,c] and opening "b", c
     * is popped (its layout is oldPageLayout, so it stays attached), then b is popped and its
     * layout removed, leaving [root,a].
     */
    private void handleExistence() {
        for (int i = windowNames.size() - 1; i >= 0; --i) {
            // 出栈窗口的页面移出全局布局；原栈顶页面在新页面加载完毕时移除
            if (getTopPageLayout() != oldPageLayout) {
                MDMActivity.mGlobalLayout.removeView(getTopPageLayout());
            }
            if (currentWindowName.equals(windowNames.get(i))) {
                windows.remove(windowNames.peek());
                windowNames.pop();
                break;
            }
            else {
                windows.remove(windowNames.get(i));
                windowNames.pop();
            }
        }
    }
    
    /**
     * 创建页面头和页面脚
     * @param inType 类型 1 页面头 2 页面脚
     * @param inDataType 打开的URL所指向的资源的数据类型
     * @param inUrl 当打开页面头或页面脚时，用来指定其所要加载的url
     * @param inData 附加在页面内容之后的html数据
     * @param inWidth
     * @param inHeight
     */
    public void openSlibing(final String inType, String inDataType, String inUrl,
            final String inData, int inWidth, final int inHeight) {
        // Needs a top page. Only types "1" (header) and "2" (footer) create a view and load
        // content.
        if (getTopWebPage() != null) {
            if ("1".equals(inType)) {
                LogUtil.i(TAG, "创建页面头" + inType);
                headerWebView = new WebView(context);
                LogUtil.i(TAG, "创建页面头=" + headerWebView);
                headerWebView.setBackgroundColor(Color.TRANSPARENT);
            }
            else if ("2".equals(inType)) {
                LogUtil.i(TAG, "创建页面脚" + inType);
                footerWebView = new WebView(context);
                footerWebView.setBackgroundColor(Color.TRANSPARENT);
            }
            // Each sibling gets its own client. Its callbacks call tmbStartload and tmbOnload with
            // the integer type, 1 or 2, so page scripts can tell header from footer.
            WebViewUtil.propertySetting(
                    "1".equals(inType) ? headerWebView : footerWebView,
                    new MDMWebViewClient(context) {
                        @Override
                        public void onPageStarted(WebView view, String url,
                                Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            JSUtil.loadJS(JS_OBJ, "tmbStartload",
                                    Integer.parseInt(inType));
                        }
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            LogUtil.i(TAG, "当前webView=" + TmbWindow.getTopWebView());
                            JSUtil.loadJS(JS_OBJ, "tmbOnload", Integer.parseInt(inType));
                        }
                    });
            WebViewUtil.addJavascriptInterface(
                    "1".equals(inType) ? headerWebView : footerWebView, context);
                    
            // Full width and inHeight pixels tall, pinned to the top of the page layout for a
            // header and to the bottom otherwise.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, inHeight);
            params.addRule("1".equals(inType) ? RelativeLayout.ALIGN_PARENT_TOP
                    : RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The sibling is not loaded from the URL. The file is read and inData is appended to
            // it, while the resolved URL serves as base for relative links.
            String url = generateUrlPath(inUrl);
            String data = generateHtmlContent(inData, url);
            // Attaches only when the top page is the window opened last. reLoad leaves
            // currentWindowName unchanged, so after going back this check fails until another
            // window is opened.
            if (currentWindowName.equals(getTopWebPage().getInWndName())) {
                if ("1".equals(inType)) {
                    // The base URL keeps everything up to and including the last '/'. For example,
                    // ".../www/app/head.html" gives ".../www/app/", so relative links in the
                    // header resolve next to its file.
                    headerWebView.loadDataWithBaseURL(
                            url.substring(0, url.lastIndexOf("/") + 1),
                            data, "text/html", "UTF-8",null);
                    getTopPageLayout().addView(headerWebView, params);
                    getTopWebPage().setHeaderWebView(headerWebView);
                }
                else if ("2".equals(inType)) {
                    footerWebView.loadDataWithBaseURL(
                            url.substring(0, url.lastIndexOf("/") + 1),
                            data, "text/html", "UTF-8",null);
                    getTopPageLayout().addView(footerWebView, params);
                    getTopWebPage().setFooterWebView(footerWebView);
                }
                // Stores the same object again under the top name, so the map content stays the
                // same.
                windows.put(windowNames.lastElement(), getTopWebPage());
            }
        }
    }

    private String generateHtmlContent(String inData, String url) {
        String htmlStart = "";
        String inUrl = url.substring(("file://" + SDCardUtil.WWW_DIRECTORY).length());
        // When WWW_DIRECTORY is the asset path, the file is read from the APK assets; otherwise it
        // is read from storage under WWW_DIRECTORY.
        if (SDCardUtil.WWW_DIRECTORY.equals("/android_asset/")) {
            htmlStart = FileTools.getFromAssets(inUrl,
                    context);
        }
        else {
            htmlStart = FileTools.getFromSDcard(SDCardUtil.WWW_DIRECTORY
                    + inUrl);
        }
        return htmlStart + inData + "</body></html>";
    }
    
    /**
     * 显示页面头或页面脚
     * @param inType 类型 1 页面头 2 页面脚 
     */
    public void showSlibing(String inType) {
        // Looks up the sibling stored on the top page, not the instance field, which may belong to
        // an older page. It makes the sibling visible and then runs tmbOnshow with the type.
        LogUtil.i(TAG, "--------------执行showSlibing---------------");
        if ("1".equals(inType)) {
            headerWebView = getTopWebPage().getHeaderWebView();
            if (headerWebView == null) {
                LogUtil.i(TAG, "页面头为空");
                return;
            }
            headerWebView.setVisibility(View.VISIBLE);
        }
        
        if ("2".equals(inType)) {
            footerWebView = getTopWebPage().getFooterWebView();
            if (footerWebView == null) {
                LogUtil.i(TAG, "页面脚为空");
                return;
            }
            footerWebView.setVisibility(View.VISIBLE);
        }
        // Any type other than "1" or "2" skips the visibility step but still runs the script.
        String js = "javascript:window.tmbOnshow(" + inType + ")";
        JSUtil.executeJS(js);
    }
    
    /**
     * 打开Popover
     * @param inPopName
     * @param inDataType
     * @param url
     * @param data
     * @param x
     * @param y
     * @param width
     * @param height
     * @param fontSize
     * @param flag
     */
    public void openPopover(String inPopName, String inDataType, String url,
            String data, int x, int y, int width, int height, int fontSize,
            String flag) {
        // Only packs the request. WindowMsgHandler receives code 2 with a PopoverVO under
        // "popoverData". Codes 3, 4, 5 and 6 are used by the other queuing methods and must match
        // what that handler expects.
        Message messagePopoverOpen = WindowMsgHandler.getInstance()
                .obtainMessage();
        messagePopoverOpen.what = 2;

        Bundle dataMsg = new Bundle();
        PopoverVO popoverVO = new PopoverVO(inPopName, inDataType, url, data,
                x, y, width, height, fontSize, flag);
        dataMsg.putSerializable("popoverData", popoverVO);
        messagePopoverOpen.setData(dataMsg);

        WindowMsgHandler.getInstance().sendMessage(messagePopoverOpen);
    }
    
    /**
     * 关闭Popover
     * @param inPopName Popover窗口名字
     */
    public void closePopover(String inPopName) {
        Message messagePopoverClose = WindowMsgHandler.getInstance()
                .obtainMessage();
        // The close request puts the name in obj rather than in a Bundle.
        messagePopoverClose.what = 4;
        messagePopoverClose.obj = inPopName;
        WindowMsgHandler.getInstance().sendMessage(messagePopoverClose);
    }
    
    /**
     * Returns null for an empty url. Callers in open check for an empty url first, and
     * handleParamString accepts null.
     */
    public static String generateUrlPath(String url) {//初步来讲就是拼接当前窗口的url，和新窗口的url
        String result = null;
        if (TextUtils.isEmpty(url)) {
            LogUtil.i(TAG, "url参数不合法:" + url);
        }
        else if (url.startsWith(SDCardUtil.getSDCardDir())) {
            result = "file://" + url;
        }
        else {
            WebPageVO currentWebPage = getTopWebPage(); 
            if (currentWebPage == null) {
                LogUtil.i(TAG, "---当前webPage为空---");
                // With no page open yet, the path is taken as relative to the www folder.
                result = "file://" + SDCardUtil.WWW_DIRECTORY + "www" + File.separator + url;
            }
            else {
                String curUrl = currentWebPage.getUrl();
                // Each "../" drops one trailing directory of the current page. Example: current
                // URL ".../www/app/sub/page.html" and url "../../x.html". The current URL becomes
                // [www, app, sub, page.html] and urlDirs becomes ["", "", "x.html"], so actualDirs
                // is 2. The loop runs for i < 4-1-2, keeping only "www/", and the result is
                // "www/x.html" under WWW_DIRECTORY.
                if (-1 != url.indexOf("../")) {
                    curUrl = curUrl.substring(curUrl.indexOf("www"));
                    String[] urlDirs = url.split("\\.\\./");
                    String[] curUrlDirs = curUrl.split(File.separator);
                    int actualDirs = urlDirs.length - 1;
                    StringBuffer actualDirectory = new StringBuffer();
                    for (int i = 0; i < curUrlDirs.length -1 - actualDirs; ++i) {
                        actualDirectory.append(curUrlDirs[i]).append(File.separator);
                    }
                    actualDirectory.append(urlDirs[urlDirs.length - 1]);
                    result = "file://" + SDCardUtil.WWW_DIRECTORY + actualDirectory.toString();
                }
                else if (url.startsWith(File.separator)) {
                    result = "file://" + SDCardUtil.WWW_DIRECTORY + "www" + url;  
                }
                else {
                    // Plain relative paths go next to the current page. The current URL already
                    // has its scheme, so the result keeps it. Example: ".../www/app/index.html"
                    // with "list.html?id=3" gives ".../www/app/list.html?id=3".
                    String curDir = curUrl.substring(0, curUrl.lastIndexOf(File.separator));
                    result = curDir + File.separator + url;
                }
            }
        }
        return result;
    }
    
    /**
     * Linear search of the stack. Any position counts, not just the top.
     */
    public static boolean isWindowNameExists(String name) {
        return windowNames.indexOf(name) != -1;
    }
    
    public static WebPageVO getWebPageByName(String name) {
        return windows.get(name);
    }
    
    /**
     * 关闭窗口
     */
    public void close() {//好像就是返回键的功能
        goBack();
    }
    
    /**
     * An empty name means the app should quit. Otherwise reLoad is called, which does nothing for
     * names not in the stack.
     */
    public void goBackTo(String windowName) {
        LogUtil.d(TAG, "Before Back:" + windowNames);
        if (TextUtils.isEmpty(windowName)) {
            quitApp();
        }
        else {
            LogUtil.d(TAG, "windowName:" + windowName);
            reLoad(windowName);
        }
    }
    
    /**
     * "2" selects the press-back-twice exit. Any other value, including one that fails to parse,
     * keeps type 1 and shows the exit dialog.
     */
    public void quitApp() {
        int type = 1;
        try {
            type = Integer.parseInt(Constants.QUITE_APP_TYPE);
        } catch (Exception e) {
            LogUtil.e(TAG, "退出应用操作类型数据转换异常", e);
        }
        if (type == 2){
            exitAppPressAgainBack();
        } else {
            exitAppWithDialog();
        }
    }
    
    /**
     * Sets the quit flag before the exit message is queued.
     */
    public void exitApp () {
        TmbWindow.setQuit(true);
        MessageHandler.getInstance().sendEmptyMessage(MessageHandler.MSG_EXIT_APP);
    }
    
    /**
     * Example: a press at 10000 shows the toast and sets firstTime to 10000. A press at 10700 is
     * within 1000 ms, so it cancels the toast and exits. A press at 11500 would show the toast
     * again instead.
     */
    public void exitAppPressAgainBack() {
        long secondTime = System.currentTimeMillis();
        if ((secondTime - firstTime) > BACK_INTERVAL_TIME) {
            showToast(context.getString(
                    ResourcesUtil.getStringResIdentifier("mdm_click_again_to_exit")));
            firstTime = secondTime;
        }
        else {
            if (toast != null) {
                toast.cancel();
            }
            exitApp();
        }
    }
    
    /**
     * Throws for a null or empty message. Otherwise it creates the single Toast on first use and
     * changes its text on later calls.
     */
    public void showToast(String msg) {
        if (msg == null || msg.equals("")) {
            throw new IllegalArgumentException("Toast的提示信息不能为空");
        }
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        else {
            toast.setText(msg);
        }
        toast.show();
    }
    
    /**
     * OK dismisses the dialog and then calls exitApp. Cancel only dismisses it.
     */
    public void exitAppWithDialog() {
        AlertDialog.Builder exitDialog =
                new AlertDialog.Builder(context).setTitle(context.getString(
                        ResourcesUtil.getStringResIdentifier("mdm_exit_dialog")));
        exitDialog.setPositiveButton(context.getString(
                ResourcesUtil.getStringResIdentifier("mdm_exit_dialog_ok")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitApp();
                    }
                })
        .setNegativeButton(context.getString(
                        ResourcesUtil.getStringResIdentifier("mdm_exit_dialog_cancel")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        exitDialog.show();
    }
    
    public void reLoad (String windowName) {
        // Does nothing for an empty or unknown name, or for "root" when root is the only window
        // left.
        if (!TextUtils.isEmpty(windowName) && (!ROOT_WINDOW_NAME.equals(windowName)|| 1 != windowNames.size())
                && isWindowNameExists(windowName)) {
            int index = -1;
            MDMWebViewClient.isForward = false;
            MDMWebViewClient.isOpenWindow = true;
            
            // Plugins are told about the leaving page while it is still on top, with isForward
            // false.
            PluginManager.getInstance().notifyOnPageStarted(getTopWebView(),
                    null, getTopUrl(),
                    null, MDMWebViewClient.isForward,
                    MDMWebViewClient.isOpenWindow);
            
            LogUtil.d(TAG, "Pop of the stack：" + windowName);
            // The top layout is taken off screen first. The loop below pops its entry and those of
            // any windows in between.
            RelativeLayout toWindowLayout = getTopPageLayout();
            MDMActivity.mGlobalLayout.removeView(toWindowLayout);
            try {
                int windowSize = windowNames.size();
                // Counts the windows above the target. Example: [root,a,b,c] with target "a" gives
                // 4-1-1 = 2, so c and b are popped. indexOf finds the lowest matching entry.
                index = windowSize - windowNames.indexOf(windowName) - 1;
            }
            catch (Exception e) {
                LogUtil.e(TAG, "reload window name:" + windowName
                        + "occurs exceptions:" + e.toString());
                MDMWebViewClient.isForward = true;
                MDMWebViewClient.isOpenWindow = false;
                return;
            }
            LogUtil.i(TAG, "返回前窗口栈：" + windowNames);
            
            // 出栈前栈顶窗口的动画参数
            int animInID = getTopAnimInID();
            int animOutID = getTopAnimOutID();
            int duration = getTopAnimDuration();
            // When the target is already on top, one window is still popped. For example,
            // reLoad("c") on [root,a,b,c] returns to b.
            if (index == 0) {
                index = 1;
            }
            for (int i = 0; i < index; ++i) {
                MDMActivity.mGlobalLayout.removeView(getTopPageLayout());
                windows.remove(windowNames.peek());
                windowNames.pop();
            }
            toWindowLayout = getTopPageLayout();
            // Turns back on the JavaScript that open turned off when this page was covered.
            getTopWebView().getSettings().setJavaScriptEnabled(true);
            MDMActivity.keyFlag = MDMActivity.KEY_NONE;
            // Page scripts get onResume and then cbGoBack, after the stack has been popped.
            JSUtil.executeJS("javascript:onResume()");// 回调onResume
            JSUtil.loadJS(JS_OBJ_New, CB_GOBACK);
            // Detaching and re-adding moves the returned layout to the end of mGlobalLayout's
            // children, so it draws above any layout still attached below it.
            if (toWindowLayout != null && toWindowLayout.getParent() != null) {
                ((RelativeLayout)toWindowLayout.getParent()).removeView(toWindowLayout);
            }
            MDMActivity.mGlobalLayout.addView(toWindowLayout);
            LogUtil.i(TAG, "后退操作结束，当前窗口栈：" + windowNames);
            LogUtil.i(TAG, "后退操作结束，栈顶容器：" + getTopPageLayout());
            PluginManager.getInstance().notifyOnPageFinished(getTopWebView(),
                    getTopUrl(), animInID, animOutID, duration,
                    MDMWebViewClient.isForward, MDMWebViewClient.isOpenWindow, false);
            // Restores the default flag values, the same ones the error branch sets, so the next
            // load counts as forward.
            MDMWebViewClient.isForward = true;
            MDMWebViewClient.isOpenWindow = false;
        }
    }
    
    /**
     * Moves forward in the top WebView's own history. It does nothing when no window is open.
     */
    public void goForward() {
        if (windowNames.size() < 1) {
            return;
        }
        windows.get(windowNames.lastElement()).getWebView().goForward();
    }
    
    /**
     * 当前窗口的网页后退
     */
    public void back(){
        WebPageVO pageVO = windows.get(windowNames.lastElement());
        pageVO.getWebView().goBack();
    }
    
    /**
     * 回到前一窗口
     */
    public void goBack(){//处理windowNames，加载动态内容
        Log.i(TAG, "窗口回退" + windowNames);
        if (windowNames.size() <= 1) {
            ((Activity)context).finish();
        } else {
            reLoad(windowNames.get(windowNames.size() - 2));
        }
    }
    
    /**
     * On the last window, an empty loadUrl goes through quitApp's dialog or double-press rule. Any
     * other value sends the exit message directly, without setting the quit flag.
     */
    public void keyBack(String loadUrl) {
        if (windowNames.size() > 1) {
            goBack();
        }
        else {
            if (TextUtils.isEmpty(loadUrl)) {
                quitApp();
            }
            else {
                MessageHandler.getInstance().sendEmptyMessage(MessageHandler.MSG_EXIT_APP);
            }
        }
    }
    
    /**
     * 设置要上报的按键事件
     * @param inKeyCode 上报事件：0--退出键 1--菜单键
     * @param inEnable 是否启用上报
     * @return
     */
    public int setReportKey(int inKeyCode, int inEnable) {
        LogUtil.d(TAG, "Page set report key, keyCode:" + inKeyCode);
        int keyCode = -1;
        // (0,1) reports the back key and (1,1) the menu key. Any call with inEnable 0 clears
        // reporting and returns -1. Other pairs return -1 and leave keyFlag unchanged.
        if (inKeyCode == 0 && inEnable == 1) 
        {
            MDMActivity.keyFlag = MDMActivity.KEY_BACK;
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        else if (inKeyCode == 1 && inEnable == 1) 
        {
            MDMActivity.keyFlag = MDMActivity.KEY_MENU;
            keyCode = KeyEvent.KEYCODE_MENU;
        }
        else if (inEnable == 0) 
        {
            MDMActivity.keyFlag = MDMActivity.KEY_NONE;
        }
        return keyCode;
    }
    
    /**
     * 改变Popover的位置到顶层
     * @param inPopName
     */
    public void bringToFront(String inPopName) {
        PopoverVO popoverVO = getPopover(inPopName, getTopWebPage());
        if (popoverVO == null) {
            LogUtil.i(TAG, "指定名字为 '" + inPopName + "' 的Popover没有找到");
        }
        else {
            PullToRefreshWebView pullToWebView = popoverVO.pullToRefreshWebView;
            if (pullToWebView == null) {
                LogUtil.i(TAG, "pullToRefreshWebView为空");
            }
            else {
                LogUtil.i(TAG, "更改Popover：'" + inPopName + "' 的位置到顶层");
                
                getTopWebPage().getPopoverList().remove(popoverVO);
                getTopWebPage().getPopoverList().add(popoverVO);
                
                getTopPageLayout().removeView(pullToWebView);
                getTopPageLayout().addView(pullToWebView, pullToWebView.getLayoutParams());
            }
        }
    }
    
    /**
     * 初始化动画
     */
    public void beginAnimition() {
        // Must be called before every other animation method. Each call starts a new set and drops
        // whatever the previous one had collected. true makes the children share the set's
        // interpolator.
        animationSet = new AnimationSet(true);
        //默认动画持续时间
        animationSet.setDuration(250);
        //默认动画重复执行的次数
        animationSet.setRepeatCount(0);
        //默认动画执行完后停留在结束状态
        animationSet.setFillAfter(true);
        LogUtil.i(TAG, "初始化Popover动画");
    }
    
    /**
     * 设置Popover动画的延迟执行时间
     * @param inDelay 时间（毫秒）
     */
    public void setAnimitionDelay(int inDelay) {
        // Negative delays are ignored. The delay applies to the set as a whole.
        if (inDelay >= 0) {
            LogUtil.i(TAG, "设置Popover动画延迟执行时间为：" + inDelay + " 毫秒");
            animationSet.setStartOffset(inDelay);
        }
    }
    
    /**
     * 设置Popover动画的持续时间
     * @param inDuration 时间（毫秒）
     */
    public void setAnimitionDuration(int inDuration) {
        if (inDuration >= 0) {
            LogUtil.i(TAG, "设置Popover动画持续时间为：" + inDuration + " 毫秒");
            animationSet.setDuration(inDuration);
        }
    }
    
    /**
     * 设置Popover动画的重复执行次数
     * @param inCount 次数
     */
    public void setAnimitionRepeatCount(int inCount) {
        // Negative counts are ignored. The count is copied onto each child in commitAnimition.
        if (inCount >= 0) {
            LogUtil.i(TAG, "设置Popover动画重复执行次数为：" + inCount + " 次");
            animationSet.setRepeatCount(inCount);
        }
    }
    
    /**
     * 设置Popover是否在动画结束后回到开始
     * @param inReverse 0：动画循环时用设置Popover不反向循环 1：动画循环时设置Popover反向循环
     */
    public void setAnimitionAutoReverse(int inReverse) {
        // Has effect only when the repeat count is already above 0, so call it after
        // setAnimitionRepeatCount. REVERSE plays every other repeat backwards.
        if (animationSet.getRepeatCount() > 0) {
            if (ANIMATION_AUTO_REVERSE == inReverse) {
                animationSet.setFillBefore(true);
                animationSet.setRepeatMode(Animation.REVERSE);
                LogUtil.i(TAG, "设置Popover动画执行后回到开始状态");
            }
            else {
                animationSet.setFillAfter(true);
                LogUtil.i(TAG, "设置Popover动画执行后停留在结束状态");
            }
        }
    }
    
    /**
     * 位移变换
     * @param inPopName Popover名字
     * @param fromXType 开始X坐标类型
     * @param fromXValue 开始X坐标，相对当前窗口左上方为起点
     * @param toXType 结束X坐标类型
     * @param toXValue 结束X坐标，相对当前窗口左上方为起点
     * @param fromYType 开始Y坐标类型
     * @param fromYValue 开始Y坐标，相对当前窗口左上方为起点
     * @param toYType 结束Y坐标类型
     * @param toYValue 结束Y坐标，相对当前窗口左上方为起点
     */
    public void makeTranslation(String inPopName, int fromXType, float fromXValue, 
                                int toXType, float toXValue, 
                                int fromYType, float fromYValue, 
                                int toYType, float toYValue) {
        // The popover is looked up only to check that it exists. The animation joins the shared
        // set and is tied to a view only by commitAnimition.
        PopoverVO popoverVO = getPopover(inPopName, getTopWebPage());
        if (popoverVO == null) {
            LogUtil.i(TAG, "指定名字为 '" + inPopName + "' 的Popover没有找到");
        }
        else {
            if (animationSet == null) {
                LogUtil.i(TAG, "动画没有初始化，无法执行");
            }
            else {
                //创建位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(
                            fromXType, fromXValue, toXType, toXValue, 
                            fromYType, fromYValue, toYType, toYValue);
                animationSet.addAnimation(translateAnimation);
            }
        }
    }
    
    /**
     * 位移变换
     * @param inPopName Popover名字
     * @param inToX 结束X坐标，相对于Popover当前位置的偏移象素
     * @param inToY 结束Y坐标，相对于Popover当前位置的偏移象素
     */
    public void makeTranslation(String inPopName, int inToX, int inToY) {
        PopoverVO popoverVO = getPopover(inPopName, getTopWebPage());
        if (popoverVO == null) {
            LogUtil.i(TAG, "指定名字为 '" + inPopName + "' 的Popover没有找到");
        }
        else {
            if (animationSet == null) {
                LogUtil.i(TAG, "动画没有初始化，无法执行");
            }
            else {
                int toX = popoverVO.x + inToX;
                int toY = popoverVO.y + inToY;
                LogUtil.i(TAG, "设置Popover位移动画");
                LogUtil.i(TAG, "Popover动画起始位置 x=" + popoverVO.x + ", y=" + popoverVO.y);
                LogUtil.i(TAG, "Popover动画将移动到 x=" + toX + ", y=" + toY);
                //创建位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(
                            0, inToX, 
                            0, inToY);
                animationSet.addAnimation(translateAnimation);
            }
        }
    }
    
    /**
     * 缩放变换
     * @param inToX X轴上的缩放率
     * @param inToY Y轴上的缩放率
     * @param inToZ Z轴上的缩放率
     */
    public void makeScale(float inToX, float inToY, float inToZ) {
        // Scales from full size to the given factors, pivoting at the view's top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, inToX, 1.0f, inToY);
        animationSet.addAnimation(scaleAnimation);
    }
    
    /**
     * 旋转变换
     * @param inDegrees Degrees为0到360之间
     * @param inX X轴上的缩放比率，Degrees的值从0到360
     * @param inY Y轴上的缩放比率，Degrees的值从0到360
     * @param inZ Z轴上的缩放比率，Degrees的值从0到360
     */
    public void makeRotate(int inDegrees, int inX, int inY, int inZ) {
        // Rotates from 0 to inDegrees around the pixel point (inX, inY) of the view.
        animationSet.addAnimation(new RotateAnimation(0, inDegrees, inX, inY));
    }
    
    /**
     * 透明化变换
     * @param inAlpha 透明化参数 0.0~1.0
     */
    public void makeAlpha(float inAlpha) {
        // Fades from fully opaque to inAlpha.
        animationSet.addAnimation(new AlphaAnimation(1.0f, inAlpha));
    }
    
    /**
     * 执行Popover动画
     * @param inPopName Popover名字
     */
    public void commitAnimition(String inPopName) {
        if (animationSet == null) {
            LogUtil.i(TAG, "动画没有初始化，无法执行");
        }
        else {
            PullToRefreshWebView pullToWebView = getPopPullToRefreshWebView(inPopName);
            if (pullToWebView == null) {
                LogUtil.i(TAG, "pullToRefreshWebView为空");
            }
            else {
                LogUtil.i(TAG, "Popover动画执行");
                // The set's repeat count is copied onto every child, so all parts repeat the same
                // number of times. The set is kept, and more make* calls add to it until
                // beginAnimition is called again.
                for (Animation animation : animationSet.getAnimations()) {
                    animation.setRepeatCount(animationSet.getRepeatCount());
                }
                pullToWebView.startAnimation(animationSet);
            }
        }
    }
    
    /**
     * 设置Popover窗口位置和宽高
     * @param inPopName
     * @param inX
     * @param inY
     * @param inWidth
     * @param inHeight
     */
    public void setPopoverFrame(String inPopName, int inX, int inY,
            int inWidth, int inHeight) {
        Message messagePopoverFrame = WindowMsgHandler.getInstance()
                .obtainMessage();
        // Code 6 asks the handler to move or resize the popover. This PopoverVO carries only the
        // name and the frame.
        messagePopoverFrame.what = 6;
        Bundle dataMsg = new Bundle();
        PopoverVO popoverVO = new PopoverVO(inPopName, inX, inY, inWidth,
                inHeight);
        dataMsg.putSerializable("popoverData", popoverVO);
        messagePopoverFrame.setData(dataMsg);

        WindowMsgHandler.getInstance().sendMessage(messagePopoverFrame);
    }
    
    /**
     *  Popover后退
     * @param windowName
     * @param popName
     */
    public void historyBack(String windowName, String popName) {
        // Uses the named window, or the top window when the name is empty. It moves only when the
        // popover's WebView has history in that direction.
        WebView popWebView = getPopWebView(popName, windowName);
        if (popWebView != null && popWebView.canGoBack()) {
            popWebView.goBack();
        }
    }
    
    /**
     * Popover前进
     * @param windowName
     * @param popName
     */
    public void historyForward(String windowName, String popName) {
        WebView popWebView = getPopWebView(popName, windowName);
        if (popWebView != null && popWebView.canGoForward()) {
            popWebView.goForward();
        }
    }
    
    /**
     * 设置弹动是否允许
     * @param inPopName
     * @param opId 1 允许弹动 0 取消弹动
     */
    @Deprecated
    public void setBounce(String inPopName, String opId) {
        PullToRefreshWebView pullToWebView = getPopPullToRefreshWebView(inPopName);
        if (pullToWebView == null) {
            LogUtil.i(TAG, "pullToRefreshWebView为空");
        }
        else {
            // "1" allows pulling and "0" stops it. Other values change nothing.
            if (ENABLE_WINDOW_BOUNCE.equals(opId)) {
                pullToWebView.isAllowForPull = true;
            }
            else if (DISABLE_WINDOW_BOUNCE.equals(opId)) {
                pullToWebView.isAllowForPull = false;
            }
        }
        
    }
    
    /**
     * 开启弹动效果
     * @param inPopName
     * @param inType 0 页面头 1 页面脚
     * @param inColor 弹动区域颜色
     */
    public void showBounceView(String inPopName, String inType, String inColor) {
        PullToRefreshWebView pullToWebView = getPopPullToRefreshWebView(inPopName);
        if (pullToWebView == null) {
            LogUtil.i(TAG, "pullToRefreshWebView为空");
        }
        else {
            // The overall pull and notify flags are set for any inType. The per-side flags, color
            // and visibility are set only for "0" or "1".
            pullToWebView.isAllowForPull = true;
            pullToWebView.isAllowNotify = true;
            if (NOTIFY_HEADER_BOUNCE_EVENT.equals(inType)) {
                pullToWebView.isAllowForPullDown = true;
                pullToWebView.setHeaderBackColor(inColor);
                pullToWebView.setHeaderVisible(true);
                pullToWebView.isAllowNotifyDown = true;
            }
            else if (NOTIFY_FOOTER_BOUNCE_EVENT.equals(inType)) {
                pullToWebView.isAllowForPullUp = true;
                pullToWebView.setFooterBackColor(inColor);
                pullToWebView.setFooterVisible(true);
                pullToWebView.isAllowNotifyUp = true;
            }
        }
    }
    
    /**
     * 隐藏弹动效果
     * @param inPopName
     * @param inType 0 页面头 1 页面脚
     */
    public void hiddenBounceView(String inPopName, String inType) {
        PullToRefreshWebView pullToWebView = getPopPullToRefreshWebView(inPopName);
        if (pullToWebView == null) {
            LogUtil.i(TAG, "pullToRefreshWebView为空");
        }
        else {
            // The overall flags are cleared for any inType, so hiding one side also turns off
            // pulling and notifying for the other side.
            pullToWebView.isAllowForPull = false;
            pullToWebView.isAllowNotify = false;
            if (NOTIFY_HEADER_BOUNCE_EVENT.equals(inType)) {
                pullToWebView.isAllowForPullDown = false;
                pullToWebView.setHeaderVisible(false);
                pullToWebView.isAllowNotifyDown = false;
            }
            else if (NOTIFY_FOOTER_BOUNCE_EVENT.equals(inType)) {
                pullToWebView.isAllowForPullUp = false;
                pullToWebView.setFooterVisible(false);
                pullToWebView.isAllowNotifyUp = false;
            }
        }
    }
    
    /**
     * 注册是否弹动事件
     * @param inPopName
     * @param inType 0 页面头 1 页面脚
     * @param inStatus 0 取消 1 允许
     */
    public void notifyBounceEvent(String inPopName, String inType, String inStatus) {
        PullToRefreshWebView pullToWebView = getPopPullToRefreshWebView(inPopName);
        if (pullToWebView == null) {
            LogUtil.i(TAG, "pullToRefreshWebView为空");
        }
        else {
            LogUtil.i(TAG, "注册Popover窗口弹动事件");
            // Enabling either side also sets the overall isAllowNotify. Disabling clears only that
            // side's flag.
            if (NOTIFY_HEADER_BOUNCE_EVENT.equals(inType)
                    && ENABLE_NOTIFY_BOUNCE_EVENT.equals(inStatus)) {
                pullToWebView.isAllowNotifyDown = true;
                pullToWebView.isAllowNotify = true;
            }
            else if (NOTIFY_FOOTER_BOUNCE_EVENT.equals(inType)
                    && ENABLE_NOTIFY_BOUNCE_EVENT.equals(inStatus)) {
                pullToWebView.isAllowNotifyUp = true;
                pullToWebView.isAllowNotify = true;
            }
            else if (NOTIFY_HEADER_BOUNCE_EVENT.equals(inType)) {
                pullToWebView.isAllowNotifyDown = false;
            }
            else if (NOTIFY_FOOTER_BOUNCE_EVENT.equals(inType)) {
                pullToWebView.isAllowNotifyUp = false;
            }
        }
    }
    
    /**
     * 恢复弹动效果为开始状态
     * @param inPopName
     * @param inType 0 页面头 1 页面脚
     */
    public void resetBounceView(String inPopName, String inType) {
        PullToRefreshWebView pullToWebView = getPopPullToRefreshWebView(inPopName);
        if (pullToWebView == null) {
            LogUtil.i(TAG, "pullToRefreshWebView为空");
        }
        else {
            LogUtil.i(TAG, "恢复弹动效果为开始状态");
            // The type is passed through to onComplete unchanged.
            pullToWebView.onComplete(inType);
        }
    }
    
    /**
     * 设置弹动效果的参数
     * @param inPopName
     * @param inType 0 页面头，1 页面脚
     * @param inJson 弹动效果的参数对象
     */
    public void setBounceParams(String inPopName, String inType, String inJson) {
        PullToRefreshWebView pullToWebView = getPopPullToRefreshWebView(inPopName);
        if (pullToWebView == null) {
            LogUtil.i(TAG, "pullToRefreshWebView为空");
        }
        else {
            try {
                // textColor, levelText and pullToReloadText are optional and default to an empty
                // string. releaseToReloadText and loadingText are required: if either is missing,
                // getString throws before any label is assigned, and the exception is only logged.
                JSONObject jsonObject = new JSONObject(inJson);

                String textColor = "";
                String pullToReloadText = "";
                String levelText = "";
                if (jsonObject.has("textColor")) {
                    textColor = jsonObject.getString("textColor");
                }

                if (jsonObject.has("levelText")) {
                    levelText = jsonObject.getString("levelText");
                }

                if (jsonObject.has("pullToReloadText")) {
                    pullToReloadText = jsonObject.getString("pullToReloadText");
                }

                String releaseToReloadText = jsonObject
                        .getString("releaseToReloadText");
                String loadingText = jsonObject.getString("loadingText");

                if (NOTIFY_HEADER_BOUNCE_EVENT.equals(inType)) {
                    pullToWebView.headerLayout.levelLabel = levelText;
                    pullToWebView.headerLayout.pullLabel = pullToReloadText;
                    pullToWebView.headerLayout.releaseLabel = releaseToReloadText;
                    pullToWebView.headerLayout.refreshingLabel = loadingText;
                    pullToWebView.setHeaderLabelColor(textColor);
                }
                else if (NOTIFY_FOOTER_BOUNCE_EVENT.equals(inType)) {
                    pullToWebView.footerLayout.levelLabel = levelText;
                    pullToWebView.footerLayout.pullLabel = pullToReloadText;
                    pullToWebView.footerLayout.releaseLabel = releaseToReloadText;
                    pullToWebView.footerLayout.refreshingLabel = loadingText;
                    pullToWebView.setFooterLabelColor(textColor);
                }
            } catch (JSONException e) 
            {
                LogUtil.e(TAG, "设置弹动参数异常:" + e.toString());
            }

        }
        
    }
    
    /**
     * 打开弹出提示
     * @param inType 提示框的类型。取alert、custom、toast。默认为toast
     * @param inLocation 内容相对于屏幕的位置。0：顶部。1：中间。2：底部
     * @param inMsg toast显示的信息
     * @param inDuration 可选项。提示框显示的时间，单位毫秒 
     */
    @Deprecated
    public void toast(String inType, int inLocation, String inMsg,
            int inDuration) {
        // The request goes through MessageHandler with type, message and duration in a Bundle.
        // inLocation is not included.
        Message openDialogMessage = MessageHandler.getInstance().obtainMessage();
        openDialogMessage.what = MessageHandler.MSG_SHOW_TOAST;
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("type", inType);
        dialogBundle.putString("message", inMsg);
        dialogBundle.putInt("duration", inDuration);
        openDialogMessage.setData(dialogBundle);
        MessageHandler.getInstance().sendMessage(openDialogMessage);

    }
    
    public void closeToast() {
        // The same call open makes to close any open dialog.
        MessageHandler.sendCloseDialogMsg();
    }
    
    public void alert(String inTitle, String inMessage, String inButtonLable) {
        Message alertMessage = MessageHandler.getInstance().obtainMessage();
        alertMessage.what = MessageHandler.MSG_ALERT;
        Bundle bundle = new Bundle();
        bundle.putString("alert_title", inTitle);
        bundle.putString("alert_message", inMessage);
        bundle.putString("alert_button", inButtonLable);
        alertMessage.setData(bundle);
        
        // sendToTarget delivers the message to MessageHandler, the handler it was obtained from.
        alertMessage.sendToTarget();
    }
    
    /**
     * 询问框
     * @param url 手机网站url
     * @param inCancel 如果填此项， 询问框将显示取消按钮 
     * @param inButtonLables 一个或更多用以显示在询问框上的按钮的名称，按钮名字的顺序可以在回调函数中获得
     */
    @SuppressWarnings("static-access")
    @Deprecated
    public void actionSheet(final String url, String inCancel, String[] inButtonLables) {
        AlertDialog.Builder actionDialog = new AlertDialog.Builder(context);
        
        // Any item reports its index through cbActionSheet and then opens url with ACTION_VIEW.
        // Which item was chosen only changes the index passed to the script.
        actionDialog.setItems(inButtonLables,
                            new DialogInterface.OnClickListener() { 
                                public void onClick(DialogInterface dialog, final int which) {
                                    ((Activity)context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Exceptions from the script or from starting the
                                                // Activity, for example when nothing handles the
                                                // URL, are only printed.
                                                String actionScript = "javascript:tmbWindow.cbActionSheet('', 2, '" + which + "')";
                                                JSUtil.executeJS(actionScript);
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                Uri uri = Uri.parse(url);
                                                intent.setData(uri);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
            }}).setNegativeButton(inCancel, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.dismiss(); 
                } 
            }) 
            .create().show();
    }

    /**
     * 确认窗口，最多可以有两个按钮
     * @param inTitle 窗口标题
     * @param inMessage 窗口里要显示的文本
     * @param inButtonLables
     */
    @Deprecated
    public void confirm(String inTitle, String inMessage, String[] inButtonLables) {
        final MDMAlertButtonDialog mdmAlertButtonDialog = new MDMAlertButtonDialog(context);
        mdmAlertButtonDialog.setTitle(inTitle);
        mdmAlertButtonDialog.setMessage(inMessage);
        // The first label is always the negative button and reports 0 through cbConfirm. A second
        // label adds a positive button reporting 1, and further labels are ignored.
        mdmAlertButtonDialog.setNegativeButton(inButtonLables[0], new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String javascript = "javascript:tmbWindow.cbConfirm(0, 0, 0)";
                JSUtil.executeJS(javascript);
                mdmAlertButtonDialog.cancel();
            }
        });
        
        if (1 == inButtonLables.length)
        {
            mdmAlertButtonDialog.show();
        }
        else
        {
            mdmAlertButtonDialog.setPositiveButton(inButtonLables[1], new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String javascript = "javascript:tmbWindow.cbConfirm(0, 0, 1)";
                    JSUtil.executeJS(javascript);
                    mdmAlertButtonDialog.cancel();
                }
            });
            mdmAlertButtonDialog.show();
        }
    }
    
    /**
     * 执行javascript脚本
     * @param inWindowName 窗口名字
     * @param inType 窗口类型，值为 0表示当前窗口 1表示页面头 2表示页面脚 -1表示window窗口
     * @param inScript 脚本内容
     */
    public void evaluateScript(String inWindowName, String inType, String inScript) {
        Message messageExecuteJS = WindowMsgHandler.getInstance().obtainMessage();
        
        Bundle dataMsg = new Bundle();
        // The "javascript:" prefix is added here, so inScript is the bare script. The handler
        // receives code 3 with the object under "windowScript".
        WindowScriptVO windowScriptVO = new WindowScriptVO(inWindowName, inType, "javascript:" + inScript);
        dataMsg.putSerializable("windowScript", windowScriptVO);
        
        messageExecuteJS.what = 3;
        messageExecuteJS.setData(dataMsg);
        
        WindowMsgHandler.getInstance().sendMessage(messageExecuteJS);
    }
    
    /**
     * 执行Popover脚本
     * @param inWndName        窗口名称
     * @param inPopName        Popover 名称
     * @param inScript        脚本内容
     */
    public void evaluatePopoverScript(
            String inWndName, 
            String inPopName, 
            String inScript) {
        Message messageExecuteScript = WindowMsgHandler.getInstance().obtainMessage();
        
        Bundle dataMsg = new Bundle();
        // The bare script gets the "javascript:" prefix and goes to the handler as code 5 under
        // "popoverScript".
        PopoverScriptVO popoverScriptVO = new PopoverScriptVO(
                inWndName, 
                inPopName, 
                "javascript:" + inScript);
        dataMsg.putSerializable("popoverScript", popoverScriptVO);
        
        messageExecuteScript.what = 5;
        messageExecuteScript.setData(dataMsg);
        
        WindowMsgHandler.getInstance().sendMessage(messageExecuteScript);
    }
    
    /**
     * @return 最近打开的url中"?"之后的参数部分，没有时返回空串
     */
    public String getUrlQuery() {
        String paramReal = "";

        // Example: a paramString of ".../list.html?id=7&x=1" returns "id=7&x=1". Below API 11, or
        // with no '?', the result is an empty string. The value comes from the most recent open,
        // whether the page was local or remote.
        if (!TextUtils.isEmpty(paramString)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            if (paramString.indexOf("?") != -1) {
                paramReal = paramString.substring(paramString.indexOf("?") + 1);
            }
        }
        return paramReal;
    }
    
    /**
     * Returns the first popover with a matching name and, as a side effect, writes its list
     * position into listIndex. Returns null for an empty name, a null page, a null list or no
     * match.
     */
    public static PopoverVO getPopover(String popoverName, WebPageVO webPage) {
        PopoverVO result = null;
        if (TextUtils.isEmpty(popoverName)) {
            LogUtil.i(TAG, "Popover窗口名不能为空");
        }
        else if (webPage == null) {
            LogUtil.i(TAG, "webPage不能为空");
        }
        else {
            List<PopoverVO> popoverVOList = webPage.getPopoverList();
            if (popoverVOList != null) {
                for (int i = 0; i < popoverVOList.size(); ++i) {
                    PopoverVO popoverVO = popoverVOList.get(i);
                    if (popoverName.equals(popoverVO.inPopName)) {
                        popoverVO.listIndex = i;
                        return popoverVO;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * 取Top窗口中的Popover集合
     */
    public static List<PopoverVO> getTopPopovers() {
        // Returns null when no window is open, so callers must check before iterating.
        List<PopoverVO> result = null;
        WebPageVO webPage = getTopWebPage();
        if (webPage == null) {
            LogUtil.i(TAG, "顶层窗口数据对象为空，无法获取Popover集合");
        }
        else {
            result = webPage.getPopoverList();
        }
        return result;
        
    }
    
    /**
     * 通过Popover名字获取对象PullToRefreshWebView
     * @param inPopName
     * @return
     */
    public static PullToRefreshWebView getPopPullToRefreshWebView(String inPopName) {
        // Searches only the top window. Use getPopWebView to reach a popover in another window.
        PullToRefreshWebView result = null;
        PopoverVO popoverVO = getPopover(inPopName, getTopWebPage());
        if (popoverVO == null) {
            LogUtil.i(TAG, "指定名字为 '" + inPopName + "' 的Popover没有找到");
        }
        else {
            result = popoverVO.pullToRefreshWebView;
        }
        return result;
    }
    
    public static WebView getPopWebView(String inPopName, String windowName) {
        WebView webView = null;
        WebPageVO webPage = null;
        // An empty name means the top window. An unknown name gives a null page, which getPopover
        // turns into null.
        if (TextUtils.isEmpty(windowName)) {
            webPage = getTopWebPage();
        }
        else {
            webPage = windows.get(windowName);
        }
        
        PopoverVO popoverVO = getPopover(inPopName, webPage);
        if (popoverVO == null) {
            LogUtil.i(TAG, "指定名字为 '" + inPopName + "' 的Popover没有找到");
        }
        else {
            webView = popoverVO.popWebView;
        }
        return webView;
    }
    
    // /////////////////////////////
    // main:窗口对象属性对应窗口栈的栈顶
    // /////////////////////////////
    
    /**
     * 返回Top窗口对象
     * @return
     */
    public static WebPageVO getTopWebPage() {
        // Returns null when the stack is empty or the top name is empty. The getTop* methods below
        // all build on this one.
        WebPageVO webPage = null;
        if (0 == windowNames.size()) {
            webPage = null;
        }
        else {
            try {
                String topElement = windowNames.peek();
                if (!TextUtils.isEmpty(topElement)) {
                    webPage = windows.get(topElement);
                }
            }
            catch (EmptyStackException e) {
                LogUtil.e(TAG, "当前窗口栈顶元素为空");
            }
        }
        return webPage;
    }
    
    /**
     * 返回Top容器
     * @return
     */
    public static RelativeLayout getTopPageLayout() {
        RelativeLayout relativeLayout = null;
        WebPageVO webPageVO = getTopWebPage();
        if (webPageVO != null) {
            relativeLayout = webPageVO.getRelativeLayout();
        }
        return relativeLayout;
    }
    
    
    
    /**
     * reLoad reads this and the next two before popping, and each returns 0 when no window is
     * open.
     */
    private static int getTopAnimInID() {
        int animInID = 0;
        WebPageVO webPageVO = getTopWebPage();
        if (webPageVO != null) {
            animInID = webPageVO.getInAniId();
        }
        return animInID; 
    }
    
    public static int getTopAnimOutID() {
        int animOutID = 0;
        WebPageVO webPageVO = getTopWebPage();
        if (webPageVO != null) {
            animOutID = webPageVO.getOutAniId();
        }
        return animOutID; 
    }
    
    
    public static int getTopAnimDuration() {
        int animDuration = 0;
        WebPageVO webPageVO = getTopWebPage();
        if (webPageVO != null) {
            animDuration = webPageVO.getAniDuration();
        }
        return animDuration;
    }
    
    /**
     * 返回Top页面的url对象
     * @return
     */
    public static String getTopUrl() {
        String url = null;
        WebPageVO webPageVO = getTopWebPage();
        if (webPageVO != null) {
            url = webPageVO.getUrl();
        }
        return url;
    }
    
    /**
     * 返回Top页面的WebView对象
     * @return
     */
    public static WebView getTopWebView() {
        WebView webView = null;
        WebPageVO webPageVO = getTopWebPage();
        if (webPageVO != null) {
            webView = webPageVO.getWebView();
        }
        return webView;
    }
    
    private String handleParamString(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            paramString = url;
            // 本地页面去掉参数后加载，远程页面带参数加载
            if (!TextUtils.isEmpty(url) && url.indexOf("?") != -1 && !StringUtil.isHttpUrl(url)) {
                url = url.substring(0, url.indexOf("?"));
            }
        }
        return url;
    }

    /**
     * Static, so the flag is the same for every instance.
     */
    public static void setQuit(boolean bQuit) {
        TmbWindow.bQuit = bQuit;
    }

    public static boolean isQuit() {
        return bQuit;
    }
}
