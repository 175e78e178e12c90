package com.obsatro.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obsatro.cheping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities so that they can all be closed at once, and the
 * image options for avatars and comment pictures.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private static DisplayImageOptions options;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set when the app starts, before any activity runs; getInstance() relies on it.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// 添加Activity到列表
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 关闭所有Activity
	public void closeAllActivity() {
		for (Activity a : activities) {
			// Activities already finishing are skipped, so each is finished at most once.
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		// Cleared afterwards, so a second call finishes nothing.
		activities.clear();
	}

	// 头像和评论图片:内存和磁盘缓存
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			// Built on first use and then shared. RGB_565 takes 2 bytes a pixel and has no alpha.
			// An empty or failed image shows the default avatar.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}
}
