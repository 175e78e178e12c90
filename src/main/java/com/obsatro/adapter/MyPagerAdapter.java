/*
 * Serves a fixed list of ImageViews to a ViewPager over an effectively endless page range, so each
 * view instance stands in for many positions. pages records, for each image, the latest position
 * it was placed at; destroyItem uses it to tell whether a newer page still uses the view before
 * removing it.
 */
package com.obsatro.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图: 页数不限, 第p页显示第p % size张图
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<ImageView> list;
	// 每张图当前所在的页
	private int[] pages;

	public MyPagerAdapter(List<ImageView> list) {
		this.list = list;
		pages = new int[list.size()];
	}

	@Override
	public int getCount() {
		// An empty list gives zero pages, which also keeps position % size from dividing by zero
		// in the methods below.
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int i = position % list.size();
		ImageView view = list.get(i);
		// The view may still be attached for an earlier position, and a view can have only one
		// parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		// Example with 3 images: position 7 uses image 1 and sets pages[1] to 7.
		pages[i] = position;
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片已被别的页用上时不移除
		if (pages[position % list.size()] == position) {
			// Example with 3 images: if position 4 is destroyed after position 7 took image 1,
			// pages[1] is 7, not 4, so the view stays.
			container.removeView((View) object);
		}
	}

}
