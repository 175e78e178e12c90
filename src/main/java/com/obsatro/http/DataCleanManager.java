package com.obsatro.http;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache files and its cache database.
 */
public class DataCleanManager {

	// 清除内部缓存 /data/data/包名/cache
	public static void cleanInternalCache(Context context) {
		// Empties the cache directory but keeps the directory itself.
		deleteFiles(context.getCacheDir());
	}

	// 按名字清除数据库
	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// null when dir is not a directory or cannot be read; nothing is deleted then.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Emptied first, because File.delete() fails on a directory that still has
				// content.
				deleteFiles(f);
			}
			f.delete();
		}
	}
}
