/*
 * Reads whole text files from assets, external storage or any stream as UTF-8, and deletes
 * directory trees recursively.
 */
package mdm.plugin.util.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mdm.plugin.util.common.LogUtil;

/**
 * 文件读写工具类
 */
public final class FileTools {
	private static final String TAG = "FileTools";

	private FileTools() {
	}

	/**
	 * 读取assets中的文本文件，读取失败返回空串
	 */
	public static String getFromAssets(String fileName, Context context) {
		// A missing file and a read error both give an empty string, so only the log tells a
		// failure apart from an empty file.
		try {
			return read(context.getAssets().open(fileName));
		} catch (IOException e) {
			LogUtil.e(TAG, "读取assets文件异常：" + fileName, e);
			return "";
		}
	}

	/**
	 * 读取SD卡上的文本文件，读取失败返回空串
	 */
	public static String getFromSDcard(String path) {
		try {
			return read(new FileInputStream(path));
		} catch (IOException e) {
			LogUtil.e(TAG, "读取文件异常：" + path, e);
			return "";
		}
	}

	/**
	 * 按UTF-8读出流中的全部文本并关闭流
	 */
	public static String read(InputStream in) throws IOException {
		// Once passed in, the stream belongs to this method, and finally closes it even when
		// reading fails.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte chunks is still decoded whole.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 删除目录及其下所有文件
	 * 
	 * @return 目录存在且已删除时返回true
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		// A missing path returns false without deleting anything.
		if (!dir.exists()) {
			return false;
		}
		return delete(dir);
	}

	/**
	 * Children go first because File.delete removes only empty directories; a child that fails to
	 * delete is ignored here, but it leaves the parent non-empty, so the parent's delete and the
	 * result are false.
	 */
	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
