package com.dalretra.mdm.util;

// WIP issue 6
public class ZipObserver {
	public void unzipFile(String zipPath, String destDir) {
	}
}
