/*
 * Runs the phone-number lookup on a background thread and hands the result to a Handler.
 * doInBackground signs a request with appID, appKey and a random sid, then reads a JSON array of
 * keys. It sends the unikey binding request and then fetches the number. onPostExecute delivers
 * the resulting string on the UI thread as message 1.
 */
package com.nornezo.phonenumber;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import mdm.plugin.util.engine.PropertiesUtil;

public class PhoneNumberTask extends AsyncTask<Void, Void, String> {

	
	// 号码服务地址取自配置项phone_number_url，未配置时用下面的地址
	String url = PropertiesUtil.readValue("phone_number_url").isEmpty()
			? "http://phone.example/GPhoneInfo/Interface_YJQ/GetPhone.ashx?action=getkeys"
			: PropertiesUtil.readValue("phone_number_url");
	/**
	 * These defaults are always replaced by the constructor arguments.
	 */
	String appKey = "YOUR_APP_KEY";
	String appID = "YOUR_APP_ID";

	private Handler handler;
	
	public PhoneNumberTask(Handler handler, String appID, String appKey) {
		super();
		this.handler = handler;
		this.appID = appID;
		this.appKey = appKey;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// A UUID without dashes gives a 32-character hex session id.
		String sid = UUID.randomUUID().toString().replaceAll("-", "");
		// The sign is MD5Utils.md5Password over appID, appKey and sid, joined in that order.
		String sign = MD5Utils.md5Password(appID + appKey + sid);
		//Get
		String result =HttpUtil.getAppIDResult(url, appID, sid, sign);
		String code = "0";
		
		// An empty result skips parsing and yields "0". The error codes "1", "2" and "3" fail JSON
		// parsing below and also end as "0".
		if(result!=null&&result.length()>0){
			try{
				// The reply must be a JSON array whose first object has ErrCode, Url, unikey,
				// appkey and token. A missing field throws and gives "0".
				JSONObject object = new JSONArray(result).getJSONObject(0);
				int errCode = object.getInt("ErrCode");
				String _url = object.getString("Url");
				String unikey = object.getString("unikey");
				String _appKey = object.getString("appkey");				
				String token = object.getString("token");
				
				if(errCode==0){
					

					String getPhoneUrl = _url + "/" + unikey;
					String unikeyUrl = _url + "?unikey="
							+ URLEncoder.encode(unikey, "utf-8");
					String params = "appKey=\"" + _appKey + "\",token=\""
							+ token + "\"";
					// Binding must come before the phone request. If it throws, the catch sets "0"
					// and the phone request is skipped.
					HttpUtil.sendRequest2Unikey(unikeyUrl);
					code = HttpUtil.sendRequest2Phone(getPhoneUrl, params);
				}else{
					code = "0";
				}
				
			}
			catch(Exception ex){
				code = "0";
				ex.printStackTrace();
			}
		}
		
		
		// Returns "0" on failure. Otherwise it returns sendRequest2Phone's result: up to 11
		// characters, or "1", "2" or "3".
		return code;
	}

	@Override
	protected void onPostExecute(String result) {
		// The handler must be non-null. The receiver tells this result apart by what == 1.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = result;
		handler.sendMessage(msg);
	}

}
