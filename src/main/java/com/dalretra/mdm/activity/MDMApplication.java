/*
 * Sets up crash reporting by mail through ACRA when the process starts, then has PluginManager
 * load plugin information and sends it the application-create notification; onTerminate is passed
 * on as well. ACRA is initialised before the plugins load, so its mail sender is already installed
 * when plugin code first runs.
 */
package com.dalretra.mdm.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalretra.mdm.constants.Constants;
import com.dalretra.mdm.error.mail.sender.MailACRASender;
import com.dalretra.mdm.error.mail.sender.MailConfigure;
import com.dalretra.mdm.util.PluginManager;

import mdm.plugin.activity.BaseApplication;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Reports are sent silently and carry only the listed fields, including the stack trace and
 * logcat.
 */
@ReportsCrashes(formKey = "", customReportContent = {
		ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
		ReportField.APP_VERSION_CODE,
		ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.BRAND,
		ReportField.STACK_TRACE, ReportField.LOGCAT, ReportField.USER_COMMENT }, mode = ReportingInteractionMode.SILENT, mailTo = "")
public class MDMApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initErrorSend();
		// 加载插件信息
		loadPluginInfos();

		// 插件管理_onCreate
		PluginManager.getInstance().notifyOnAppCreate(this);

	}

	private final void loadPluginInfos() {
		// The check ignores letter case, so "TRUE" also turns on plugin mode.
		boolean isPlugin = Constants.IS_PLUGIN_PROJECT
				.equalsIgnoreCase("true");
		PluginManager.getInstance().initPlugins(isPlugin);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		PluginManager.getInstance().notifyOnAppTerminate(this);
	}

	private void initErrorSend() {

		// 接收的邮箱地址
		String towho = "reporter@mail.example";
		// 发送的邮箱地址
		String fromwho = "reporter@mail.example";

		// 发送人昵称
		String fromname = getApplicationName();
		// 发送邮箱帐号
		String username = "reporter@mail.example";
		// 邮箱授权码（邮箱客户端的授权密码）
		String password = "YOUR_MAIL_PASSWORD";
		// 邮件标题
		String email_subject = getApplicationName();

		// Sender nickname and mail subject both use the app label; MailConfigure receives these
		// settings before ACRA.init and before the mail sender is installed.
		MailConfigure.setConfigureInfo(towho, fromwho, fromname, username,
				password, email_subject);

		ACRA.init(this);
		// Replaces ACRA's default report sender, so reports go out through MailACRASender.
		ACRA.getErrorReporter().setReportSender(
				new MailACRASender(getApplicationContext()));
	}

	/**
	 * 获得应用名称
	 * 
	 * @return
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			// With flags 0, this fetches the package's ApplicationInfo so its label can be read.
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The label returned by PackageManager is cast to String.
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}
}
