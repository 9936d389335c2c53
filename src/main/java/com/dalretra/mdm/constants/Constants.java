/*
 * Exposes configuration values as string constants, each read once through
 * PropertiesUtil.readValue when the class is first loaded, so later changes to the configuration
 * are not seen until the process restarts. Numeric settings such as the splash duration stay
 * strings that callers must parse. RELATIVE_FULL_SCREEN_PARAMS is one shared object, so any view
 * that changes it changes it for every user.
 */
package com.dalretra.mdm.constants;

import android.widget.RelativeLayout;

import mdm.plugin.util.engine.PropertiesUtil;

/**
 * 框架常量，取值来自assets中的配置文件
 */
public final class Constants {

	/** 是否为插件项目，true时读取plugin.xml，否则读取MDMPlugin.xml */
	public static final String IS_PLUGIN_PROJECT = PropertiesUtil.readValue("is_plugin_project");
	/** MDM引擎版本 */
	public static final String MDM_VERSION_CODE = PropertiesUtil.readValue("mdm_version_code");
	/** 欢迎图片 */
	public static final String SPLASH_IMG = PropertiesUtil.readValue("splash_img");
	/** 欢迎图片显示时间（毫秒） */
	public static final String SPLASH_DURATION = PropertiesUtil.readValue("splash_duration");
	/** 首页 */
	public static final String INDEX_HTML = PropertiesUtil.readValue("index_html");
	/** 调试模式 */
	public static final String DEBUG_MODE = PropertiesUtil.readValue("debug_mode");
	/** 错误页面 */
	public static final String ERROR_HTML = PropertiesUtil.readValue("error_html");
	/** 退出应用方式：1 对话框，2 再按一次退出 */
	public static final String QUITE_APP_TYPE = PropertiesUtil.readValue("quite_app_type");

	/** 全屏布局参数 */
	public static final RelativeLayout.LayoutParams RELATIVE_FULL_SCREEN_PARAMS = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private Constants() {
	}
}
