/*
 * Stores the given context and inherits every WebChromeClient callback without overriding any.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * 页面的WebChromeClient，使用系统的默认处理
 */
public class MDMWebChromeClient extends WebChromeClient {
	private Context mContext;

	public MDMWebChromeClient(Context context) {
		this.mContext = context;
	}
}
