/*
 * A singleton wrapper around one shared Gson instance that converts objects to and from JSON.
 */
package mdm.plugin.util.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson序列化工具类
 */
public final class JsonUtil {
	private static final String TAG = "JsonUtil";
	private static final JsonUtil INSTANCE = new JsonUtil();
	private final Gson gson = new Gson();

	private JsonUtil() {
	}

	public static JsonUtil getInstance() {
		return INSTANCE;
	}

	public String serializeToJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * @return 反序列化得到的对象，JSON无效时返回null
	 */
	public <T> T deserializeToObj(String json, Class<T> clazz) {
		// Syntax and type-mismatch errors are logged and turned into null, so callers must check
		// the result; a null json also yields null.
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			LogUtil.e(TAG, "JSON解析异常：" + json, e);
			return null;
		}
	}
}
