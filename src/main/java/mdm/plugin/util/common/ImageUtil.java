/*
 * Loads a Bitmap from a path given by a page, choosing between the app's assets and the file
 * system by the path's prefix.
 */
package mdm.plugin.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import mdm.plugin.util.engine.SDCardUtil;

/**
 * 图片工具类
 */
public final class ImageUtil {
	private static final String TAG = "ImageUtil";
	/**
	 * Joined with WWW_DIRECTORY, this is the URL form of the assets root.
	 */
	private static final String ASSET_PREFIX = "file://" + SDCardUtil.WWW_DIRECTORY;

	private ImageUtil() {
	}

	/**
	 * 读取页面给出的图片：file:///android_asset/开头或相对www的路径从assets读取，其它按文件路径读取
	 * 
	 * @return 图片，读取失败返回null
	 */
	public static Bitmap getBitmap(Context context, String path) {
		if (path.startsWith(ASSET_PREFIX)) {
			return fromAssets(context, path.substring(ASSET_PREFIX.length()));
		}
		if (path.startsWith("file://")) {
			return BitmapFactory.decodeFile(path.substring("file://".length()));
		}
		if (path.startsWith("/")) {
			return BitmapFactory.decodeFile(path);
		}
		// Any other relative path, e.g. "img/a.png", is read as asset "www/img/a.png".
		return fromAssets(context, "www/" + path);
	}

	/**
	 * The stream is closed in finally; a missing asset is logged and gives null, and so does data
	 * that decodeStream cannot decode.
	 */
	private static Bitmap fromAssets(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "读取图片异常：" + assetPath, e);
			return null;
		}
	}
}
