/*
 * Formats a Date with a given pattern; a new SimpleDateFormat per call means no formatter is
 * shared between threads.
 */
package mdm.plugin.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * 按格式输出日期，如 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
