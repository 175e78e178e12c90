/*
 * Checks for a connected network and saves or loads one object per file with Java serialization.
 * load returns what save wrote, or null when the file is missing or cannot be read, so callers
 * treat null as no cache.
 */
package com.obsatro.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The network check and a file cache of lists by Java serialization.
 */
public class FileCache {

	// 是否有网络
	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	// 保存对象到文件
	public static void save(Object obj, String path, Context context) {
		try {
			// Overwrites any existing file at path; errors are printed and swallowed, so the
			// caller cannot tell that a save failed.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从文件读取对象,没有则为null
	public static Object load(String path, Context context) {
		if (!new File(path).exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			// The stored object and everything it refers to must be Serializable, or writing fails
			// and reading returns null.
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
