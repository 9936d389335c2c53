/*
 * Handles page events for the app's WebViews: it forwards page start, finish and error events to
 * PluginManager, replaces failed loads with an error page read from the assets, and decides how
 * clicked links are loaded. The static flags isForward, isOpenWindow and isIndex are shared by
 * every instance; this class only reads them and, in onPageFinished, resets them to their
 * defaults. Links that are http URLs or start with www are first fetched on a worker thread to
 * read the status code. A Handler then either loads the page or shows the error page.
 */
package com.dalretra.mdm.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.constants.Constants;
import com.dalretra.mdm.platform.TmbWindow;
import com.dalretra.mdm.pojo.WebPageVO;

import java.io.File;
import java.io.IOException;

import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.ResourcesUtil;
import mdm.plugin.util.engine.StringUtil;
import mdm.plugin.util.file.FileTools;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class MDMWebViewClient extends WebViewClient {
    private static final String TAG = MDMWebViewClient.class.getSimpleName();
    /**
     * Used to read the error page from assets, start the mail app and show toasts; only the
     * one-argument constructor sets it.
     */
    private Context mContext;

    /**
     * The URL of the last finished page, passed to PluginManager at the next page start alongside
     * the new URL.
     */
    private String currUrl;

    /**
     * These flags are public and shared across instances, and they return to these values after
     * every finished page.
     */
    public static boolean isForward = true;
    public static boolean isOpenWindow = false;
    public static boolean isIndex = false;
    /**
     * Read from the top page only when an openWindow load finishes; on other finishes they keep
     * their last values and are passed on again.
     */
    private int animInID = 0;
    private int animOutID = 0;
    private int animDuration = 0;

    public MDMWebViewClient() {
    }

    public MDMWebViewClient(Context context) {
        this.mContext = context;
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * notification page started
     **/
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.i(TAG, "-------页面开始加载-------" + url);
        /** update this page loaded by forward or backward */
        PluginManager.getInstance().notifyOnPageStarted(view, url, currUrl, favicon, isForward, isOpenWindow);
    }

    /**
     * notification page finished
     **/
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Stored before notifying, so the next onPageStarted reports this URL.
        currUrl = url;
        LogUtil.i(TAG, "-------页面加载完毕-------" + url);
        if (isOpenWindow) {
            LogUtil.i(TAG, "openWindow方式页面加载完毕");
            WebPageVO webPageVO = TmbWindow.getTopWebPage();
            animInID = webPageVO.getInAniId();
            animOutID = webPageVO.getOutAniId();
            animDuration = webPageVO.getAniDuration();

            // Once the new page has loaded, removes the previous page's layout, or the launch view
            // when there is no previous page.
            MDMActivity.mGlobalLayout.removeView(null == TmbWindow.oldPageLayout ? MDMActivity.getLaunchView() : TmbWindow.oldPageLayout);
        }

        PluginManager.getInstance().notifyOnPageFinished(view, url, animInID, animOutID, animDuration, isForward, isOpenWindow,
                isIndex);
        // Resets the shared flags, so a later load that nobody flags counts as a plain forward
        // load.
        isForward = true;
        isOpenWindow = false;
        isIndex = false;
    }

    @Override
    /**
     * response the error when loading the page: show the custom error page
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        PluginManager.getInstance().onReceivedError(view, errorCode, description, failingUrl);
        onErrorWeb(view, failingUrl);
        LogUtil.i(TAG, "------加载URL出错------" + failingUrl);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancels the request on any SSL error, so such pages never load.
        handler.cancel();
    }

    // 自定义错误页面
    protected void onErrorWeb(WebView view, String failUrl) {
        String customHtml = FileTools.getFromAssets(getErrorPage(), mContext);
        LogUtil.i(TAG, "加载自定义错误页面 + customHtml = " + customHtml);
        view.stopLoading();
        // The failing URL serves as both base and history URL, so relative links in the error page
        // resolve against it.
        view.loadDataWithBaseURL(failUrl, customHtml, null, "UTF-8", failUrl);
    }

    private String getErrorPage() {
        // If Constants.ERROR_HTML were err.html, the asset path would be www/err.html; when it is
        // empty, error.html at the asset root is used.
        String url = Constants.ERROR_HTML;
        if (TextUtils.isEmpty(url)) {
            url = "error.html";
        } else {
            url = "www" + File.separator + url;
        }
        LogUtil.i(TAG, "错误页面为：" + url);
        return url;
    }

    /**
     * press link on the page
     **/
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.i(TAG, "-------shouldOverrideUrlLoading------" + url);
        // The base result is only logged; every branch of loadUrlByPrefix returns true, so the
        // WebView never loads the link itself.
        boolean result = super.shouldOverrideUrlLoading(view, url);
        LogUtil.i(TAG, "shouldOverrideUrlLoading返回值->" + result);
        return loadUrlByPrefix(view, url, result);
    }

    /**
     * handle the url according to its prefix: mail link, http link or other
     */

    private boolean loadUrlByPrefix(WebView view, String url, boolean result) {
        if (url.startsWith("mailto:")) {
            String mail = url.replaceFirst("mailto:", "");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
            try {
                mContext.startActivity(i);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "ActivityNotFoundException", e);
                Toast.makeText(mContext, ResourcesUtil.getStringResIdentifier("mdm_email_client_not_found"), Toast.LENGTH_SHORT).show();
            }
            result = true;
        } else if (StringUtil.isHttpUrl(url) || url.startsWith("www")) {
            /**
             * http request: check the response status of url before loading it
             */
            loadUrlByRespStatus(view, url);
            // The status check loads the page itself, so the WebView must not load it now.
            result = true;
        } else {
            // Any other scheme is loaded directly in the same WebView.
            view.loadUrl(url);
            result = true;
        }
        return result;
    }


    /**
     * load the page if its response status is ok or a redirect, otherwise show the error page
     */
    @SuppressLint("HandlerLeak")
    private void loadUrlByRespStatus(final WebView view, final String url) {
        LogUtil.i(TAG, "-------加载网页-->" + url);
        // Created on the calling thread, which is the UI thread for shouldOverrideUrlLoading, so
        // handleMessage runs there and may touch the WebView.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only messages carrying the code the worker thread sends below are handled.
                if (msg.what == 1118481) {
                    LogUtil.i(TAG, "网络返回状态码: " + msg.arg1);
                    // 200 and the redirect codes fall through to loading the URL; any other code,
                    // such as 404 or -1 from a failed request, shows the error page instead.
                    switch (msg.arg1) {
                        case 200:
                            break;
                        case 301:
                        case 302:
                        case 303:
                        case 307:
                            LogUtil.i(TAG, "页面重定向，不处理, do normal handling");
                            break;
                        default:
                            onErrorWeb(view, url);
                            return;
                    }
                    view.loadUrl(url);
                }
            }
        };
        // The status request runs off the UI thread because the HttpClient call blocks on the
        // network.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                int status = getStatus(url);
                // arg1 carries the status, for example 302 for a redirect or -1 when getStatus
                // failed.
                handler.obtainMessage(1118481, status, 0).sendToTarget();
            }
        });
        th.start();
    }

    private int getStatus(String url) {
        LogUtil.i(TAG, "Try to get the server status from url: " + url);
        // Stays -1 when the request throws an IOException, and the handler treats -1 as an error.
        int status = -1;
        GetMethod getM = new GetMethod(url);
        HttpClient client = new HttpClient();
        try {
            client.executeMethod(getM);
            status = getM.getStatusCode();
        } catch (IOException e) {
            LogUtil.e(TAG, "getRespStatus异常IOException" + e.toString());
        } finally {
            // Releases the connection whether or not the request succeeded.
            getM.releaseConnection();
        }
        return status;
    }
}
