// Stand-in for the support library's FragmentActivity: only what this app calls.
package android.support.v4.app;

import android.app.Activity;

/**
 * An activity that hosts support fragments: its manager's fragments follow its resume, pause and
 * destroy.
 */
public class FragmentActivity extends Activity {
	/**
	 * Unlike the support library, fragments here get no create, start or stop calls.
	 */
	private final FragmentManager mFragments = new FragmentManager(this, null);

	public FragmentManager getSupportFragmentManager() {
		return mFragments;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFragments.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFragments.dispatchPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragments.dispatchDestroy();
	}
}
