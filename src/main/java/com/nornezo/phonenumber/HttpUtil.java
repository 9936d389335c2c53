/*
 * Wraps three blocking HTTP GET calls used in turn by the phone-number lookup. getAppIDResult
 * fetches the key data, sendRequest2Unikey sends the binding request, and sendRequest2Phone reads
 * the number. Each call opens its own HttpURLConnection, keeps no shared state, and must run off
 * the UI thread. Outcomes come back as short string codes or as thrown exceptions.
 */
package com.nornezo.phonenumber;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/**
	 * 初始化AppKey 分配唯一AppKey
	 * 
	 * @param _url
	 * @param appID
	 * @param SerialNumber
	 * @param sign
	 * @return 接口响应内容；响应内容为空时返回1，读取异常返回2，请求异常返回3
	 */
	public static String getAppIDResult(String _url, String appID, String SerialNumber, String sign) {
		// _url must already hold a query string, because the parameters are joined with "&". For
		// example, "...GetPhone.ashx?action=getkeys" becomes
		// "...?action=getkeys&appID=..&sid=..&sign=..".
		_url += "&appID=" + appID + "&sid=" + SerialNumber + "&sign=" + sign;
		
		// If the status is not 200, result stays "" and the method returns an empty string instead
		// of a code.
		String result = "";
		System.out.println("_url:"+_url);
		try {
			URL url = new URL(_url);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1000 * 30);
			conn.setReadTimeout(1000 * 30);
			conn.connect();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				try {
					// getContentLength is -1 when the length is unknown, so chunked bodies still
					// reach the read loop. Only an explicit zero length gives "1".
					if (conn.getContentLength() == 0) {
						conn.disconnect();
						result = "1";
					} else {
						String line = null;
						while ((line = br.readLine()) != null) {
							result += line;
						}
					}
				} catch (Exception ex) {
					// A read failure replaces any partly read text with "2".
					result = "2";
					ex.printStackTrace();
				}
				br.close();
				conn.disconnect();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A bad URL, a failed connection or timeouts of 30 seconds each give "3".
			return "3";
		}
		return result;
	}

	/**
	 * 发送到独立的unikey地址，进行绑定。返回结果目前只打印不做解析。 异常向上抛出
	 * 
	 * @param _url unikey地址
	 * @throws Exception
	 */
	public static void sendRequest2Unikey(String _url) throws Exception {
		// Exceptions propagate to the caller. A non-200 status returns quietly without reading
		// anything.
		URL url = new URL(_url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(6000);
		conn.connect();
		int status = conn.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			InputStream Inp = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(Inp, "utf-8"));
			try {
				String tempLine = reader.readLine();
				StringBuffer tempStr = new StringBuffer();
				while (tempLine != null) {
					tempStr.append(tempLine);
					tempLine = reader.readLine();
				}
				// The body is only printed, never parsed or returned.
				String responseContent = tempStr.toString();
				System.out.println("请求响应为1：" + responseContent);
			} finally {
				reader.close();
				conn.disconnect();
			}
		}
	}

	/**
	 * 绑定成功后，去获取手机号
	 * 
	 * @param _url
	 * @param params Authorization请求头内容
	 * @return
	 * @throws Exception
	 */
	public static String sendRequest2Phone(String _url, String params) throws Exception {

		// The URL is built outside the try, so a malformed URL is thrown to the caller rather than
		// turned into "3".
		URL url = new URL(_url);
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			conn.setRequestProperty("Accept", "text/plain");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Authorization", params);
			conn.setConnectTimeout(1000 * 30);
			conn.setReadTimeout(1000 * 30);
			conn.connect();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream Inp = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(Inp, "utf-8"));
				try {
					// A declared empty body returns "1". The finally block still closes the reader
					// and the connection.
					if (conn.getContentLength() == 0) {
						return "1";
					}
					String tempLine = reader.readLine();
					StringBuffer tempStr = new StringBuffer();
					while (tempLine != null) {
						tempStr.append(tempLine);
						tempLine = reader.readLine();
					}
					String responseContent = tempStr.toString();
					System.out.println("responseContent:" + responseContent);
					// Keeps at most the first 11 characters. For example, a 15-character body
					// becomes its first 11 characters, and shorter bodies are returned unchanged.
					if (responseContent != null && responseContent.length() > 11) {
						responseContent = responseContent.substring(0, 11);
					}
					return responseContent;
				} catch (Exception ex) {
					ex.printStackTrace();
					return "2";
				} finally {
					reader.close();
					conn.disconnect();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached on a non-200 status or a connection failure.
		return "3";
	}
}
