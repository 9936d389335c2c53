/*
 * Looks up resource IDs by name and type in this app's package, using the application Context
 * stored by initContext.
 */
package mdm.plugin.util.engine;

import android.content.Context;

/**
 * 按名称从当前应用包中获取资源ID
 */
public final class ResourcesUtil {
	private static Context mContext;

	private ResourcesUtil() {
	}

	/**
	 * Must be called before any lookup; keeping the application Context rather than the one passed
	 * in avoids holding on to an Activity.
	 */
	public static void initContext(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * getIdentifier returns 0 when no resource with that name and type exists, so callers should
	 * treat 0 as not found.
	 */
	private static int getIdentifier(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public static int getDrawResIdentifier(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getStringResIdentifier(String name) {
		return getIdentifier(name, "string");
	}

	public static int getMenuResIdentifier(String name) {
		return getIdentifier(name, "menu");
	}

	public static int getStyleResIdentifier(String name) {
		return getIdentifier(name, "style");
	}

	public static int getLayoutResIdentifier(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getIDResIdentifier(String name) {
		return getIdentifier(name, "id");
	}
}
