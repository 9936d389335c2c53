package com.dalretra.mdm.util;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import mdm.plugin.util.common.LogUtil;

/**
 * 页面的WebChromeClient：把页面控制台输出写入日志
 */
public class MDMWebChromeClient extends WebChromeClient {
	private static final String TAG = "MDMWebChromeClient";
	private Context mContext;

	public MDMWebChromeClient(Context context) {
		this.mContext = context;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		LogUtil.d(TAG, consoleMessage.message() + " -- " + consoleMessage.sourceId() + ":"
				+ consoleMessage.lineNumber());
		return true;
	}
}
