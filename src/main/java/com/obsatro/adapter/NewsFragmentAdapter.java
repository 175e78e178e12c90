/*
 * Feeds a ViewPager the fragments of a prebuilt list, one page per entry in list order; getItem
 * returns those same instances, and FragmentPagerAdapter calls it only when it holds no fragment
 * for that position.
 */
package com.obsatro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 频道页: 一个频道一页
 */
public class NewsFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public NewsFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
