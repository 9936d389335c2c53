/*
 * An ordered map of request parameters; putting an existing key replaces its value but keeps its
 * place in the order.
 */
package mdm.plugin.util.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class RequestParams {
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}
}
