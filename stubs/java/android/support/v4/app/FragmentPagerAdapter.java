// Stand-in for the support library's FragmentPagerAdapter: only what this app calls.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are fragments. A page's fragment is added once; when the pager drops
 * the page it is hidden, and shown again when the page comes back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = getItem(position);
		if (f.mManager == mFragmentManager) {
			mFragmentManager.beginTransaction().show(f).commit();
		} else {
			mFragmentManager.beginTransaction().add(container, f).commit();
		}
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The support library detaches here, destroying the view; this stub only hides it.
		mFragmentManager.beginTransaction().hide((Fragment) object).commit();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
