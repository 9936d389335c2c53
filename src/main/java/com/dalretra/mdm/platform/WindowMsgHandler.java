/*
 * Runs window and popover operations on the main looper: callers on any thread post a Message
 * whose what code selects the action and whose Bundle or obj carries a value object. Popovers are
 * web views wrapped in PullToRefreshWebView, added to the top page's RelativeLayout and tracked in
 * that page's popover list, with lookups going through TmbWindow. setContext must be called before
 * a popover is opened, since new web views are built from that context.
 */
package com.dalretra.mdm.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.pojo.PopoverScriptVO;
import com.dalretra.mdm.pojo.PopoverVO;
import com.dalretra.mdm.pojo.WebPageVO;
import com.dalretra.mdm.pojo.WindowScriptVO;
import com.dalretra.mdm.util.JSUtil;
import com.dalretra.mdm.util.MDMWebViewClient;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.PullToRefreshWebView;

import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.StringUtil;

/**
 * 主线程中处理窗口消息：2 打开Popover 3 执行窗口脚本 4 关闭Popover 5 执行Popover脚本 6 设置Popover位置
 */
public final class WindowMsgHandler extends Handler {
	private static final String TAG = "WindowMsgHandler";
	/**
	 * Single instance bound to the main looper when the class loads.
	 */
	private static final WindowMsgHandler INSTANCE = new WindowMsgHandler();

	private Context mContext;

	private WindowMsgHandler() {
		super(Looper.getMainLooper());
	}

	public static WindowMsgHandler getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes 2, 3, 5 and 6 read a Serializable from the Bundle under fixed keys, code 4 takes
		// the popover name from msg.obj, and any other code is ignored.
		switch (msg.what) {
		case 2:
			openPopover((PopoverVO) msg.getData().getSerializable("popoverData"));
			break;
		case 3:
			evaluateScript((WindowScriptVO) msg.getData().getSerializable("windowScript"));
			break;
		case 4:
			closePopover((String) msg.obj);
			break;
		case 5:
			evaluatePopoverScript((PopoverScriptVO) msg.getData().getSerializable("popoverScript"));
			break;
		case 6:
			setPopoverFrame((PopoverVO) msg.getData().getSerializable("popoverData"));
			break;
		default:
			break;
		}
	}

	private void evaluateScript(WindowScriptVO scriptVO) {
		// Type -1 finds the page by window name; every other type uses the top page.
		WebPageVO webPage = "-1".equals(scriptVO.inType) ? TmbWindow.getWebPageByName(scriptVO.inWindowName)
				: TmbWindow.getTopWebPage();
		if (webPage == null) {
			LogUtil.i(TAG, "窗口不存在：" + scriptVO.inWindowName);
			return;
		}
		WebView webView;
		// Type 1 targets the header view, 2 the footer, and anything else, such as 0 or -1, the
		// main page WebView.
		if ("1".equals(scriptVO.inType)) {
			webView = webPage.getHeaderWebView();
		} else if ("2".equals(scriptVO.inType)) {
			webView = webPage.getFooterWebView();
		} else {
			webView = webPage.getWebView();
		}
		JSUtil.executeJS(scriptVO.script, webView);
	}

	/**
	 * 在顶层窗口的(x, y)处打开宽width高height的Popover，同名的Popover先关闭
	 */
	private void openPopover(PopoverVO popoverVO) {
		WebPageVO webPage = TmbWindow.getTopWebPage();
		if (webPage == null) {
			LogUtil.i(TAG, "顶层窗口为空，无法打开Popover：" + popoverVO.inPopName);
			return;
		}
		// Opening an existing name replaces it, so a page never holds two popovers with the same
		// name.
		if (TmbWindow.getPopover(popoverVO.inPopName, webPage) != null) {
			closePopover(popoverVO.inPopName);
		}
		WebView popWebView = new WebView(mContext);
		WebViewUtil.propertySetting(popWebView, new MDMWebViewClient(mContext));
		WebViewUtil.addJavascriptInterface(popWebView, mContext);
		if (popoverVO.fontSize > 0) {
			popWebView.getSettings().setDefaultFontSize(popoverVO.fontSize);
		}
		if ("1".equals(popoverVO.inDataType)) {
			String baseUrl = webPage.getUrl();
			popWebView.loadDataWithBaseURL(baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1), popoverVO.data,
					"text/html", "UTF-8", null);
		} else if (!TextUtils.isEmpty(popoverVO.url)) {
			// Otherwise a non-empty url is loaded as is when it is an HTTP URL, or resolved
			// through TmbWindow.generateUrlPath; with neither data nor url the popover opens
			// blank.
			popWebView.loadUrl(StringUtil.isHttpUrl(popoverVO.url) ? popoverVO.url
					: TmbWindow.generateUrlPath(popoverVO.url));
		}
		// The view references are kept on the value object so closePopover and setPopoverFrame can
		// reach them later.
		popoverVO.popWebView = popWebView;
		popoverVO.pullToRefreshWebView = new PullToRefreshWebView(mContext, popWebView);
		// Added as the last child, so it draws above the page's existing views.
		webPage.getRelativeLayout().addView(popoverVO.pullToRefreshWebView, frameParams(popoverVO));
		webPage.getPopoverList().add(popoverVO);
		LogUtil.i(TAG, "打开Popover：" + popoverVO.inPopName);
	}

	private void closePopover(String inPopName) {
		WebPageVO webPage = TmbWindow.getTopWebPage();
		// Only the top page is searched, so a popover on a lower page cannot be closed here.
		PopoverVO popoverVO = TmbWindow.getPopover(inPopName, webPage);
		if (popoverVO == null) {
			LogUtil.i(TAG, "指定名字为 '" + inPopName + "' 的Popover没有找到");
			return;
		}
		// Removed from the layout and from the list before destroy, so neither still refers to the
		// destroyed WebView.
		webPage.getRelativeLayout().removeView(popoverVO.pullToRefreshWebView);
		webPage.getPopoverList().remove(popoverVO);
		popoverVO.popWebView.destroy();
	}

	private void evaluatePopoverScript(PopoverScriptVO scriptVO) {
		// A popover that is not found is ignored without logging.
		WebView popWebView = TmbWindow.getPopWebView(scriptVO.inPopName, scriptVO.inWndName);
		if (popWebView != null) {
			JSUtil.executeJS(scriptVO.script, popWebView);
		}
	}

	private void setPopoverFrame(PopoverVO frame) {
		// Only position and size are copied from the incoming frame onto the live popover, then
		// its layout params are rebuilt.
		PopoverVO popoverVO = TmbWindow.getPopover(frame.inPopName, TmbWindow.getTopWebPage());
		if (popoverVO == null) {
			LogUtil.i(TAG, "指定名字为 '" + frame.inPopName + "' 的Popover没有找到");
			return;
		}
		popoverVO.x = frame.x;
		popoverVO.y = frame.y;
		popoverVO.width = frame.width;
		popoverVO.height = frame.height;
		popoverVO.pullToRefreshWebView.setLayoutParams(frameParams(popoverVO));
	}

	/**
	 * Maps the frame onto the RelativeLayout in pixels: width and height set the view size, and x
	 * and y become the left and top margins, e.g. (10, 20, 300, 400) puts a 300×400 view 10 px
	 * from the left and 20 px from the top.
	 */
	private static RelativeLayout.LayoutParams frameParams(PopoverVO popoverVO) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popoverVO.width, popoverVO.height);
		params.leftMargin = popoverVO.x;
		params.topMargin = popoverVO.y;
		return params;
	}
}
