// Stand-in for the support library's FragmentTransaction: only what this app calls.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A list of adds, shows and hides that commit runs at once, in order. */
public class FragmentTransaction {
	private static final int ADD = 0, SHOW = 1, HIDE = 2;

	private static class Op {
		final int cmd;
		final Fragment fragment;
		final int containerId;
		final ViewGroup container;

		Op(int cmd, Fragment fragment, int containerId, ViewGroup container) {
			this.cmd = cmd;
			this.fragment = fragment;
			this.containerId = containerId;
			this.container = container;
		}
	}

	private final FragmentManager mManager;
	private final List<Op> mOps = new ArrayList<Op>();

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		mOps.add(new Op(ADD, fragment, containerViewId, null));
		return this;
	}

	/** Adds into a container view directly (the pager adapter's pages). */
	FragmentTransaction add(ViewGroup container, Fragment fragment) {
		mOps.add(new Op(ADD, fragment, 0, container));
		return this;
	}

	public FragmentTransaction show(Fragment fragment) {
		mOps.add(new Op(SHOW, fragment, 0, null));
		return this;
	}

	public FragmentTransaction hide(Fragment fragment) {
		mOps.add(new Op(HIDE, fragment, 0, null));
		return this;
	}

	/**
	 * Runs at once, unlike the support library, whose commit only schedules the ops for later.
	 */
	public void commit() {
		for (Op op : mOps) {
			if (op.cmd == ADD) {
				mManager.add(op.container != null ? op.container
						: mManager.findContainer(op.containerId), op.fragment);
			} else {
				mManager.setHidden(op.fragment, op.cmd == HIDE);
			}
		}
		mOps.clear();
	}
}
