// Stand-in for the support library's Fragment: only what this app calls.
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of a screen with its own view, added to a container by a FragmentManager. The manager
 * runs the perform* methods; the on* callbacks are for subclasses.
 */
public class Fragment {
	FragmentActivity mActivity;
	FragmentManager mManager;
	// The tab fragments clear this field by reflection in onDetach: keep the name.
	FragmentManager mChildFragmentManager;
	Bundle mArguments;
	View mView;
	boolean mResumed, mHidden;

	public final FragmentActivity getActivity() {
		return mActivity;
	}

	public Bundle getArguments() {
		return mArguments;
	}

	public void setArguments(Bundle args) {
		mArguments = args;
	}

	public View getView() {
		return mView;
	}

	/** The manager of the fragments inside this one, made on first use. */
	public final FragmentManager getChildFragmentManager() {
		if (mChildFragmentManager == null) {
			mChildFragmentManager = new FragmentManager(mActivity, this);
		}
		return mChildFragmentManager;
	}

	/**
	 * Unlike the support library, which throws IllegalStateException when not attached, this stub
	 * calls mActivity directly.
	 */
	public void startActivity(Intent intent) {
		mActivity.startActivity(intent);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDetach() {
	}

	public void onHiddenChanged(boolean hidden) {
	}

	void performResume() {
		if (mResumed) {
			return;
		}
		mResumed = true;
		onResume();
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchResume();
		}
	}

	void performPause() {
		if (!mResumed) {
			return;
		}
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchPause();
		}
		mResumed = false;
		onPause();
	}

	void performDetach() {
		performPause();
		// Children go first: onDetach may clear the child manager.
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchDestroy();
		}
		onDetach();
	}
}
