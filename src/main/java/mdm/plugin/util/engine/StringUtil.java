package mdm.plugin.util.engine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import mdm.plugin.util.common.LogUtil;

/**
 * 字符串工具类
 */
public final class StringUtil {
	private static final String TAG = "StringUtil";
	/** 应用沙箱路径前缀 */
	private static final String BOX_ROOT = "box://";

	private StringUtil() {
	}

	/**
	 * @return 是否以http://或https://开头
	 */
	public static boolean isHttpUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * 按键值对生成JSON字符串，null值记为空串
	 */
	public static String generateJSON(String[] keys, String[] values) {
		JSONObject json = new JSONObject();
		try {
			// keys and values are read in step, so values must be at least as long as keys; a
			// repeated key keeps its last value, and after an error the pairs added so far are
			// still returned.
			for (int i = 0; i < keys.length; i++) {
				json.put(keys[i], values[i] == null ? "" : values[i]);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "生成JSON异常", e);
		}
		return json.toString();
	}

	/**
	 * @return 是否为box://开头的沙箱路径
	 */
	public static boolean isBoxRoot(String path) {
		return path != null && path.startsWith(BOX_ROOT);
	}

	/**
	 * box://路径换为SD卡上的绝对路径，其它路径原样返回
	 */
	public static String handleBoxPath(String path) {
		if (!isBoxRoot(path)) {
			return path;
		}
		String relative = path.substring(BOX_ROOT.length());
		if (relative.startsWith(File.separator)) {
			relative = relative.substring(1);
		}
		return SDCardUtil.getSDCardDir() + File.separator + relative;
	}
}
