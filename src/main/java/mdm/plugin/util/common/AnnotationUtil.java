/*
 * Uses reflection to check whether an int equals one of a class's static int constants that carry
 * a given annotation, as a runtime check of allowed values.
 */
package mdm.plugin.util.common;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 注解工具类
 */
public final class AnnotationUtil {
	private static final String TAG = "AnnotationUtil";

	private AnnotationUtil() {
	}

	/**
	 * 检查参数是否等于clazz中某个带annotation注解的静态int常量
	 */
	public static boolean checkParam(int param, Class<?> clazz, Class<? extends Annotation> annotation) {
		// Only fields declared by clazz itself are scanned, not inherited ones; the annotation
		// needs runtime retention to be seen here.
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class
					&& field.isAnnotationPresent(annotation)) {
				try {
					// setAccessible lets private constants be read, and getInt(null) works because
					// the field is static.
					field.setAccessible(true);
					if (field.getInt(null) == param) {
						return true;
					}
				} catch (IllegalAccessException e) {
					LogUtil.e(TAG, "读取常量异常：" + field.getName(), e);
				}
			}
		}
		return false;
	}
}
