/*
 * Lazy singleton that, when the static isdebug switch is on, formats calls as text such as
 * obj.method(a,b) and sends them over a WebSocket connection opened by connect. connect parses the
 * address, closes any open client and creates a new one whose callbacks log events and show toasts
 * through mContext. Text is dropped silently unless a client exists and is open, so calls made
 * before onOpen are lost. mContext should be set through setmContext before connect, because the
 * toasts use it.
 */
package mdm.plugin.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;

import mdm.plugin.util.common.ActivityUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class LogHttpUtlis {

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setmLogSendData(LogSendData mLogSendData) {
		this.mLogSendData = mLogSendData;
	}

	public Context mContext;
	private static LogHttpUtlis instance;
	private LogSendData mLogSendData = new LogSendData();
	public static final String url = "ws://203.0.113.10:8084/mdm/log/";
	// 设置为true时通过WebSocket发送日志
	public static boolean isdebug = false;
	public static String username = "";

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LogHttpUtlis getInstance() {
		if (instance == null) {
			instance = new LogHttpUtlis();
		}
		return instance;
	}

	private LogHttpUtlis() {
	}

	public void Httplog(String obj, String method, String... params) {
		Log.d("LogHttpUtlis", "测试代码NO DEBUG Httplog");
		if (isdebug) {
			String info = getLogInfo(obj, method, params);
			Log.d("LogHttpUtlis", "测试代码Httplog");
			sendData(info);
		}
	}

	public void Httplog(String obj, String method) {
		if (isdebug) {
			// Every caller passes an object and a method without arguments: sent as "obj.method()".
			sendData(getLogInfo(obj, method));
		}
	}

	private String getLogInfo(String obj, String method, String... params) {
		StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append(obj + "." + method + "(");
		// Example: obj "Pay", method "init" and params {"x","y"} give "Pay.init(x,y)"; with no
		// params the result is "Pay.init()".
		for (int i = 0; i < params.length; i++) {
			if (i == 0) {
				infoBuilder.append(params[i]);
			} else {
				infoBuilder.append("," + params[i]);
			}
		}
		infoBuilder.append(")");
		return infoBuilder.toString();
	}

	/**
	 * Uses the same joining rule but wraps the result in brackets: {"a","b"} becomes "[a,b]" and
	 * an empty array becomes "[]".
	 */
	public static String getArrayByString(String[] arrs) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		for (int i = 0; i < arrs.length; i++) {
			if (i == 0) {
				stringBuilder.append(arrs[i]);
			} else {
				stringBuilder.append("," + arrs[i]);
			}
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	private WebSocketClient client;

	public void connect(String url) {
		toast("调试模式connect链接中");
		Log.d("测试代码", "测试代码调试模式connect链接中");
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e1) {
			// An unparseable address aborts silently and leaves any existing client untouched.
			return;
		}
		// A connection still open from an earlier connect is closed first.
		disconnect();
		client = new WebSocketClient(uri) {

			@Override
			public void onClose(int code, String reason, boolean remote) {
				Log.d("测试代码", "测试代码onClose");
				toast("调试模式已关闭");
			}

			@Override
			public void onError(Exception ex) {
				Log.d("测试代码", "测试代码onError" + ex.toString());
				toast("调试模式打开失败,错误信息为" + ex.toString());
			}

			@Override
			public void onMessage(String message) {
				Log.d("测试代码", "测试代码onMessage" + message);

			}

			@Override
			public void onOpen(ServerHandshake handshakedata) {
				Log.d("测试代码", "测试代码onOpen");

				toast("调试模式打开成功");
			}
		};
		// connect returns before the handshake completes; onOpen or onError reports the outcome
		// later.
		client.connect();
	}

	public void disconnect() {
		if (null != client && client.isOpen()) {
			client.close();
		}
	}

	private void sendData(String data) {
		if (null != client && !TextUtils.isEmpty(data) && client.isOpen()) {
			client.send(data);
		}
	}

	/**
	 * Used from the WebSocket callbacks, so the toast goes through ActivityUtil.runOnUIThread with
	 * mContext instead of being shown in place.
	 */
	private void toast( final String info) {
		ActivityUtil.runOnUIThread(mContext, new Runnable() {

			@Override
			public void run() {
				ToastUtil.showToast(mContext, info, Toast.LENGTH_SHORT);

			}
		});
	}

}
