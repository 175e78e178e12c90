// Stand-in for the support library's PagerAdapter: only what this app calls.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/** Supplies a ViewPager's pages: each page is an object whose view the adapter puts in the pager. */
public abstract class PagerAdapter {
	ViewPager mPager;

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException(
				"Required method instantiateItem was not overridden");
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		throw new UnsupportedOperationException(
				"Required method destroyItem was not overridden");
	}

	/** Rebuilds the pages of the pager that shows this adapter. */
	public void notifyDataSetChanged() {
		// Rebuilds every page; the support library keeps pages whose getItemPosition reports them
		// unchanged.
		if (mPager != null) {
			mPager.dataSetChanged();
		}
	}
}
