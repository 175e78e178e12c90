// Stand-in for the support library's FragmentManager: only what this app calls.
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fragments of an activity, or of a parent fragment (a child manager). Its fragments are
 * resumed while the host is.
 */
public class FragmentManager {
	final FragmentActivity mActivity;
	final Fragment mParent;
	private final List<Fragment> mAdded = new ArrayList<Fragment>();
	private boolean mResumed;

	FragmentManager(FragmentActivity activity, Fragment parent) {
		mActivity = activity;
		mParent = parent;
		mResumed = parent != null && parent.mResumed;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	/** The container with that id: in the activity, or in the parent fragment's view. */
	ViewGroup findContainer(int id) {
		return (ViewGroup) (mParent == null ? mActivity.findViewById(id)
				: mParent.mView.findViewById(id));
	}

	void add(ViewGroup container, Fragment f) {
		f.mActivity = mActivity;
		f.mManager = this;
		mAdded.add(f);
		f.mView = f.onCreateView(LayoutInflater.from(mActivity), container, null);
		if (f.mView != null) {
			container.addView(f.mView);
		}
		if (mResumed) {
			f.performResume();
		}
	}

	void setHidden(Fragment f, boolean hidden) {
		if (f.mHidden == hidden) {
			return;
		}
		f.mHidden = hidden;
		if (f.mView != null) {
			f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
		f.onHiddenChanged(hidden);
	}

	void dispatchResume() {
		mResumed = true;
		for (Fragment f : new ArrayList<Fragment>(mAdded)) {
			f.performResume();
		}
	}

	void dispatchPause() {
		mResumed = false;
		for (Fragment f : new ArrayList<Fragment>(mAdded)) {
			f.performPause();
		}
	}

	void dispatchDestroy() {
		mResumed = false;
		for (Fragment f : new ArrayList<Fragment>(mAdded)) {
			// Only detaches; the support library also calls onDestroyView and onDestroy first.
			f.performDetach();
		}
		mAdded.clear();
	}
}
