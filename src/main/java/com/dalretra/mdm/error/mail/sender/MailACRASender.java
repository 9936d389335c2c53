/*
 * Acts as a crash report sender. For each report it stores a row locally, sends the report text by
 * mail, and then posts a JSON copy to a logging endpoint. The stored row and the JSON are built
 * separately from the same report fields, plus the app label, the device id and the current local
 * time. The local row uses the current millisecond clock as compareId, so the most recent crash
 * has the largest value. The HTTP post is asynchronous, and its outcome is only logged.
 */
package com.dalretra.mdm.error.mail.sender;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.dalretra.mdm.error.mail.lib.EmailMessage;
import com.dalretra.mdm.error.mail.lib.SendEmail;

import java.text.SimpleDateFormat;
import java.util.Date;

import mdm.plugin.activity.BaseApplication;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.PropertiesUtil;
import mdm.plugin.util.net.AsyncHttpClient;
import mdm.plugin.util.net.AsyncHttpResponseHandler;
import mdm.plugin.util.net.RequestParams;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class MailACRASender implements ReportSender
{
	private static final String TAG = "MailACRASender";
	private Context mcontext;
	public MailACRASender(Context context)
	{
		mcontext = context;
	}
	@Override
	public void send(CrashReportData crashReportData) throws ReportSenderException
	{
		SendEmail sendEmail = new SendEmail();
		sql(crashReportData);
		// The body goes into a shared static field before the send call, and it holds the full
		// text dump of the report rather than the selected fields.
		EmailMessage.Email_Body = crashReportData.toString();
		sendEmail.doSendNormalMail();
		sendERROR(crashReportData);
	}
    
	private void sql(CrashReportData crashReportData)
	{
		CrashSQLiteOpenHelper crashSQLiteOpenHelper = new CrashSQLiteOpenHelper(mcontext);
		CrashData crashData = new CrashData();
		crashData.setAppName(getApplicationName());
		crashData.setImei(getIMEI());
		crashData.setOsVersion(crashReportData.getProperty(ReportField.ANDROID_VERSION));
		// Platform type is fixed at 0 here and in the JSON copy.
		crashData.setPlatformType(0);
		crashData.setPhoneModel(crashReportData.getProperty(ReportField.PHONE_MODEL));
		crashData.setAppVersion(crashReportData.getProperty(ReportField.APP_VERSION_CODE));
		crashData.setErrorTime(gettime());
		crashData.setTrace(crashReportData.getProperty(ReportField.STACK_TRACE));
		//以当前时间戳作为compareId
		crashSQLiteOpenHelper.addsql(crashData,System.currentTimeMillis());
		crashSQLiteOpenHelper.close();
	}
	
	private void sendERROR(CrashReportData crashReportData)
	{
		String url = PropertiesUtil.readValue("crash_log_url");
		// An empty property value selects the built-in endpoint below.
		if (url.length() == 0) {
			url = "http://crashlog.example:8084/mdm/stat/errorlog";
		}
		LogUtil.i(TAG, "http开始发送崩溃日志");
		RequestParams requestParams = new RequestParams();
		
		String logJson = getJsonStringnew(crashReportData);
		LogUtil.i(TAG, "http崩溃日志json：" + logJson);
		
		crashReportData.getProperty(ReportField.APP_VERSION_CODE);
		// The whole record travels as a single string under the key json.
		requestParams.put("json", logJson);
		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.addHeader("Content-Type", "application/json");
		httpClient.post(url, requestParams, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				LogUtil.i(TAG, "http崩溃日志发送成功" +  content);
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.i(TAG, "http崩溃日志发送失败" + content);
			}
		});
	}
	
	
	private String getJsonStringnew(CrashReportData crashReportData){
		CrashData crashData = new CrashData();
		crashData.setAppName(getApplicationName());
		crashData.setImei(getIMEI());
		crashData.setOsVersion(crashReportData.getProperty(ReportField.ANDROID_VERSION));
		crashData.setPlatformType(0);
		crashData.setPhoneModel(crashReportData.getProperty(ReportField.PHONE_MODEL));
		crashData.setAppVersion(crashReportData.getProperty(ReportField.APP_VERSION_CODE));
		crashData.setErrorTime(gettime());
		crashData.setTrace(crashReportData.getProperty(ReportField.STACK_TRACE));
		 
		Gson gson = new Gson(); 
		// Gson writes the public fields by name, so keys match the data class, e.g. "phoneModel"
		// and "platformType":0; with default settings, fields left null are omitted.
		return gson.toJson(crashData);
	}
	
	
	
	private String getApplicationName() {
		return mcontext.getApplicationInfo().loadLabel(mcontext.getPackageManager()).toString();
	}

	private String gettime(){
		 // Local time at second precision on a 24-hour clock.
		 SimpleDateFormat  formatter  =   new  SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		 Date  curDate    =  new Date(System.currentTimeMillis());
		 return formatter.format(curDate);
	}
	
	public static String getIMEI() {		 
	    // Uses the application singleton rather than the stored context, which lets this static
	    // method work without an instance.
	    TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getDeviceId();
	}
}
