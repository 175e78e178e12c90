// Stand-in for the SlidingMenu library's SlidingMenu: only what this app calls.
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu of a set width beside the activity's content, which attachToActivity wraps. toggle opens
 * the menu at the left, pushing the content aside by the menu's width, or closes it. No sliding
 * animation and no drag to open.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mContent;
	private View mMenu;
	private int mBehindWidth;
	private boolean mOpen;

	public SlidingMenu(Activity activity) {
		super(activity);
		mContent = new FrameLayout(activity);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** The menu sits behind the content, hidden until the menu opens. */
	public void setMenu(View v) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = v;
		v.setVisibility(mOpen ? VISIBLE : GONE);
		addView(v, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT is used: the menu is at the left. */
	public void setMode(int mode) {
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mMenu != null) {
			mMenu.getLayoutParams().width = width;
			mMenu.requestLayout();
		}
		if (mOpen) {
			mContent.setTranslationX(width);
		}
	}

	/** There is no dragging, so the touch mode changes nothing. */
	public void setTouchModeAbove(int mode) {
	}

	/** The menu is either fully open or closed, so nothing fades. */
	public void setFadeDegree(float degree) {
	}

	/** Moves the activity's content views into this menu's content and puts this in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored; the library wraps the whole window for SLIDING_WINDOW.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View v = content.getChildAt(0);
			content.removeViewAt(0);
			mContent.addView(v);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * animate is ignored; the library slides the menu when it is true.
	 */
	public void toggle(boolean animate) {
		mOpen = !mOpen;
		if (mMenu != null) {
			mMenu.setVisibility(mOpen ? VISIBLE : GONE);
		}
		mContent.setTranslationX(mOpen ? mBehindWidth : 0);
	}
}
