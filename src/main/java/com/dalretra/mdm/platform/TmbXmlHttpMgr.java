/*
 * Performs a page-requested HTTP call on a new background thread and hands the result to
 * JSUtil.loadJS as a JSON string with status and responseText. No state is kept between calls:
 * each open starts its own thread, and the constructor ignores its context.
 */
package com.dalretra.mdm.platform;

import android.content.Context;

import com.dalretra.mdm.plugin.WindowPlugin;
import com.dalretra.mdm.util.JSUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.file.FileTools;

import org.json.JSONObject;

/**
 * 页面发起的HTTP请求：在后台线程中请求，结果以
 * tmbWindow.cbOpenHttp(请求ID,1,'{"status":状态码,"responseText":内容}')返回页面，请求失败时状态码为-1
 */
public class TmbXmlHttpMgr {
	private static final String TAG = TmbXmlHttpMgr.class.getSimpleName();

	public TmbXmlHttpMgr(Context context) {
	}

	/**
	 * @param inXmlHttpID 请求ID，回调时原样返回
	 * @param inMethod 请求方式，如GET、POST
	 * @param inUrl 请求地址
	 * @param inTimeOut 连接和读取超时（毫秒），0为不超时
	 */
	public void open(final int inXmlHttpID, final String inMethod, final String inUrl, final int inTimeOut) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Starts at -1 so any exception, including a malformed URL, reports -1 with the
				// exception text as responseText.
				int status = -1;
				String text;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(inUrl).openConnection();
					conn.setRequestMethod(inMethod.toUpperCase());
					// A timeout of 0 waits indefinitely for both connect and read.
					conn.setConnectTimeout(inTimeOut);
					conn.setReadTimeout(inTimeOut);
					status = conn.getResponseCode();
					// Codes of 400 and above carry their body on the error stream; getErrorStream
					// can return null when there is no body, which gives an empty text.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? "" : FileTools.read(in);
					conn.disconnect();
				} catch (Exception e) {
					LogUtil.e(TAG, "请求失败：" + inUrl, e);
					status = -1;
					text = e.toString();
				}
				JSONObject json = new JSONObject();
				try {
					json.put("status", status);
					json.put("responseText", text);
				} catch (Exception e) {
					LogUtil.e(TAG, "生成JSON异常", e);
				}
				// Runs after failures too, so the page receives exactly one callback per request
				// ID.
				JSUtil.loadJS(WindowPlugin.JS_OBJ, inXmlHttpID, WindowPlugin.CB_OPEN_HTTP,
						BasePlugin.DATATYPE_JSON, json.toString());
			}
		}).start();
	}
}
