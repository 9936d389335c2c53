/*
 * Builds paths: the assets root where pages are packed, and a per-widget folder under external
 * storage holding that widget's index page and config file.
 */
package mdm.plugin.util.engine;

import android.os.Environment;

import java.io.File;

/**
 * 应用文件路径工具类
 */
public final class SDCardUtil {

	/** 页面根目录：页面打包在assets中 */
	public static final String WWW_DIRECTORY = "/android_asset/";

	/** 微件根目录名 */
	private static final String WIDGET_DIRECTORY = "mdm" + File.separator + "widget";

	private SDCardUtil() {
	}

	/**
	 * @return SD卡根目录
	 */
	public static String getSDCardDir() {
		// The legacy root of shared external storage.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * @return 微件解压目录，以分隔符结尾
	 */
	public static String getWidgetRootDir(String widgetName) {
		// E.g. widget "demo" with storage at /sdcard gives /sdcard/mdm/widget/demo/, and the two
		// methods below append index.html or config.xml.
		return getSDCardDir() + File.separator + WIDGET_DIRECTORY + File.separator + widgetName + File.separator;
	}

	/**
	 * @return 微件首页路径
	 */
	public static String getWidgetIndexDir(String widgetName) {
		return getWidgetRootDir(widgetName) + "index.html";
	}

	/**
	 * @return 微件配置文件路径
	 */
	public static String getWidgetConfDir(String widgetName) {
		return getWidgetRootDir(widgetName) + "config.xml";
	}
}
