/*
 * Mutable holder for platform, app, OS, device, login and trace values; each field is public and
 * also has a plain getter and setter, so both access paths read and write the same value.
 */
package mdm.plugin.log;

/** 日志数据发送类 **/
public class LogSendData {
	/**
	 * This int field stays 0 until setPlatformType is called, while the String fields stay null
	 * until they are set.
	 */
	public int platformType;
	public String appVersion;
	public String appName;
	public String osVersion;
	public String mdmVersion;
	public String imei;
	public String phoneModel;
	public String loginName;
	/**
	 * trace is stored as given; nothing here checks its length or content.
	 */
	public String trace;
	
	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
	public String getPhoneModel() {
		return phoneModel;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setMdmVersion(String mdmVersion) {
		this.mdmVersion = mdmVersion;
	}

	public String getMdmVersion() {
		return mdmVersion;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public String getTrace() {
		return trace;
	}

}
