/*
 * Sends form-encoded POST requests, each on a new thread, and reports the outcome to a handler.
 * Headers added to the client apply to every later request, and RequestParams supplies the body in
 * insertion order. Callbacks run on the worker thread, not the main thread.
 */
package mdm.plugin.util.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.file.FileTools;

/**
 * 异步HTTP请求，在新线程中发送，结果交给AsyncHttpResponseHandler
 */
public class AsyncHttpClient {
	private static final String TAG = "AsyncHttpClient";
	private static final String UTF_8 = "UTF-8";
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * A LinkedHashMap keeps headers in the order they were added; adding the same name again
	 * replaces its value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * 以表单编码发送参数
	 */
	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				String content;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					// Set before the custom headers, so a Content-Type the caller added overrides
					// this one.
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					OutputStream out = conn.getOutputStream();
					out.write(encode(params).getBytes(UTF_8));
					out.close();
					// getResponseCode completes the request; for status 400 and above the body
					// comes from the error stream, which may be null.
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					content = in == null ? null : FileTools.read(in);
					conn.disconnect();
				} catch (Exception e) {
					LogUtil.e(TAG, "\u8bf7\u6c42\u5931\u8d25\uff1a" + url, e);
					// Network, encoding and read errors reach the handler with null content and no
					// status.
					handler.onFailure(e, null);
					return;
				}
				// Only statuses below 300 succeed: 200 passes the body to onSuccess, while 304 or
				// 404 call onFailure with an exception such as "HTTP 404" and whatever body was
				// read.
				if (status < 300) {
					handler.onSuccess(content);
				} else {
					handler.onFailure(new Exception("HTTP " + status), content);
				}
			}
		}).start();
	}

	/**
	 * E.g. a="1 2", b=null encode as "a=1+2&b=": URLEncoder writes a space as +, and a null value
	 * becomes empty.
	 */
	private static String encode(RequestParams params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params.params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param.getKey(), UTF_8)).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), UTF_8));
		}
		return sb.toString();
	}
}
