/*
 * Extracts a widget zip into a directory on the calling thread, then reports the outcome through
 * JSUtil.loadJS with callback ID 0 and the integer 0 on success or 1 on failure. Each entry is
 * written under destDir at its stored name, overwriting files already there.
 */
package com.dalretra.mdm.util;

import com.dalretra.mdm.plugin.WidgetPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.util.common.LogUtil;

/**
 * 微件安装包解压，解压结束后通知页面（tmbWidget.cbInstallWidget，0成功，1失败）
 */
public class ZipObserver {
	private static final String TAG = ZipObserver.class.getSimpleName();

	/**
	 * 将zip包解压到目标目录
	 * 
	 * @param zipPath 微件zip包路径
	 * @param destDir 解压目录
	 */
	public void unzipFile(String zipPath, String destDir) {
		boolean ok = false;
		try {
			// Only an IOException counts as failure, leaving ok false so the page receives 1;
			// other exceptions propagate and no callback is sent.
			unzip(zipPath, destDir);
			ok = true;
		} catch (IOException e) {
			LogUtil.e(TAG, "解压微件失败：" + zipPath, e);
		}
		JSUtil.loadJS(WidgetPlugin.JS_OBJ, 0, WidgetPlugin.CB_INSTALL_WIDGET, BasePlugin.DATATYPE_INT, ok ? 0 : 1);
	}

	private void unzip(String zipPath, String destDir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			// One 4 KB buffer is reused for every entry.
			byte[] buffer = new byte[4096];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					// Directory entries only create the folder; file entries also create their
					// parent, since a zip need not list its directories.
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Streams are closed for each entry even when copying fails, and the zip
					// itself in the outer finally.
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
