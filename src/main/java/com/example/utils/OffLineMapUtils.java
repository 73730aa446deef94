/*
 * Returns the amapsdk/offlineMap/ directory path under external storage with a trailing slash,
 * creating each missing level, or returns "" when storage is not mounted.
 */
package com.example.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 高德离线地图下载的工具类。获得Map文件缓存路径，如果文件夹不存在，则创建一个
 */
public class OffLineMapUtils {
	public static String getSdCacheDir(Context context) {
		String sdDir = "";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdDirFile = Environment.getExternalStorageDirectory();
			File sdCacheFile = new File(sdDirFile, "amapsdk");
			if (!sdCacheFile.exists()) {
				// The parent must exist first because mkdir creates only one level; its return
				// value is ignored.
				sdCacheFile.mkdir();
			}
			File minimapFile = new File(sdCacheFile, "offlineMap");
			if (!minimapFile.exists()) {
				minimapFile.mkdir();
			}
			sdDir = minimapFile.toString() + "/";

		}
		return sdDir;

	}
}
