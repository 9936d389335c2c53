package com.dalretra.mdm.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.dalretra.mdm.pojo.WebPageVO;
import com.dalretra.mdm.pojo.WindowScriptVO;
import com.dalretra.mdm.util.JSUtil;

import mdm.plugin.util.common.LogUtil;

/**
 * 主线程中处理窗口消息：2 打开Popover 3 执行窗口脚本 4 关闭Popover 5 执行Popover脚本 6 设置Popover位置
 */
public final class WindowMsgHandler extends Handler {
	private static final String TAG = "WindowMsgHandler";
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
		switch (msg.what) {
		case 3:
			evaluateScript((WindowScriptVO) msg.getData().getSerializable("windowScript"));
			break;
		default:
			break;
		}
	}

	private void evaluateScript(WindowScriptVO scriptVO) {
		WebPageVO webPage = "-1".equals(scriptVO.inType) ? TmbWindow.getWebPageByName(scriptVO.inWindowName)
				: TmbWindow.getTopWebPage();
		if (webPage == null) {
			LogUtil.i(TAG, "窗口不存在：" + scriptVO.inWindowName);
			return;
		}
		WebView webView;
		if ("1".equals(scriptVO.inType)) {
			webView = webPage.getHeaderWebView();
		} else if ("2".equals(scriptVO.inType)) {
			webView = webPage.getFooterWebView();
		} else {
			webView = webPage.getWebView();
		}
		JSUtil.executeJS(scriptVO.script, webView);
	}
}
