/*
 * Loads a UTF-8 properties file from the class path once, on first use, then serves trimmed values
 * by key; synchronized makes that single load race-free.
 */
package mdm.plugin.util.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import mdm.plugin.util.common.LogUtil;

/**
 * 读取assets中的配置文件，从类路径读取，无需Context
 */
public final class PropertiesUtil {
	private static final String TAG = "PropertiesUtil";
	private static final String CONFIG_FILE = "/assets/mdm_config.properties";
	private static Properties properties;

	private PropertiesUtil() {
	}

	/**
	 * @param key 配置项
	 * @return 配置值，没有该项时返回空串
	 */
	public static synchronized String readValue(String key) {
		// The object is created before loading, so a missing or unreadable file is never retried,
		// and later calls read the empty or partly filled set.
		if (properties == null) {
			properties = new Properties();
			InputStream in = PropertiesUtil.class.getResourceAsStream(CONFIG_FILE);
			if (in == null) {
				LogUtil.e(TAG, "配置文件不存在：" + CONFIG_FILE);
			} else {
				try {
					properties.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "读取配置文件异常", e);
				}
			}
		}
		// Values are trimmed, e.g. "abc " gives "abc"; unknown keys give an empty string, never
		// null.
		return properties.getProperty(key, "").trim();
	}
}
