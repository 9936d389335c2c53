/*
 * Holds one crash record as plain public fields with matching getters and setters. The same object
 * is written to the local SQLite table, read back from it, and turned into JSON for upload, so the
 * field names also serve as column names and JSON keys. toString lists every field in declaration
 * order for logging.
 */
package com.dalretra.mdm.error.mail.sender;

public class CrashData {
	
	public String phoneModel;//手机型号
	public String appVersion;//应用程序版本
	public String appName;//应用程序名称
	public String osVersion;//操作系统版本
	/**
	 * Stored as an INTEGER column; the crash sender always writes 0 here.
	 */
	public int platformType;//平台信息
	public String mdmVersion;//MDM版本
	public String imei;//imei号
	/**
	 * Kept as text in yyyy-MM-dd HH:mm:ss form, so it is not used to order rows; the separate
	 * compareId column does that.
	 */
	public String errorTime;//时间
	public String trace;//出错日志

	
	public void setPhoneModel(String phoneModel){
		this.phoneModel = phoneModel;
	}
	public String getPhoneModel(){
		return phoneModel;
	}
	
	public void setAppVersion(String appVersion){
		this.appVersion = appVersion;
	}
	public String getAppVersion(){
		return appVersion;
	}
	
	public void setAppName(String appName){
		this.appName = appName;
	}
	public String getAppName(){
		return appName;
	}
	
	public void setOsVersion(String osVersion){
		this.osVersion = osVersion;
	}
	public String getOsVersion(){
		return osVersion;
	}

	public void setPlatformType(int platformType){
		this.platformType = platformType;
	}
	public int getPlatformType(){
		return platformType;
	}
	
	public void setMdmVersion(String mdmVersion){
		this.mdmVersion = mdmVersion;
	}
	public String getMdmVersion(){
		return mdmVersion;
	}
	
	public void setImei(String imei){
		this.imei = imei;
	}
	public String getImei(){
		return imei;
	}
	
	public void setErrorTime(String errorTime){
		this.errorTime = errorTime;
	}
	public String getErrorTime(){
		return errorTime;
	}
	
	public void setTrace(String trace){
		this.trace = trace;
	}
	public String getTrace(){
		return trace;
	}
	
	@Override
	public String toString() {
		return "CrashData [phoneModel=" + phoneModel + ", appVersion="
				+ appVersion + ", appName=" + appName + ", osVersion="
				+ osVersion + ", platformType=" + platformType
				+ ", mdmVersion=" + mdmVersion + ", imei=" + imei
				+ ", errorTime=" + errorTime + ", trace=" + trace + "]";
	}
	
}
