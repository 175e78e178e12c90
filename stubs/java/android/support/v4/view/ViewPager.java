// Stand-in for the support library's ViewPager: only what this app calls.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows one page of its adapter at a time, filling itself. Only the current page and its
 * neighbours are instantiated (a carousel's count may be huge). A horizontal swipe moves one page;
 * there is no scroll animation.
 */
public class ViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	// Instantiated pages: position -> the adapter's object
	private final Map<Integer, Object> mItems = new TreeMap<Integer, Object>();
	private OnPageChangeListener mListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mDragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			destroyAll();
			mAdapter.mPager = null;
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (adapter != null) {
			adapter.mPager = this;
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * smoothScroll is ignored here: the page changes at once, where the support library can
	 * animate.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		if (item == mCurItem) {
			return;
		}
		mCurItem = item;
		populate();
		if (mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	void dataSetChanged() {
		destroyAll();
		mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
		populate();
	}

	private void destroyAll() {
		for (Map.Entry<Integer, Object> e : mItems.entrySet()) {
			mAdapter.destroyItem(this, e.getKey(), e.getValue());
		}
		mItems.clear();
	}

	/** Drops the pages out of reach, then instantiates the current page and its neighbours. */
	private void populate() {
		int from = Math.max(0, mCurItem - 1);
		int to = Math.min(mAdapter.getCount() - 1, mCurItem + 1);
		Iterator<Map.Entry<Integer, Object>> it = mItems.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Object> e = it.next();
			if (e.getKey() < from || e.getKey() > to) {
				mAdapter.destroyItem(this, e.getKey(), e.getValue());
				it.remove();
			}
		}
		for (int p = from; p <= to; p++) {
			if (!mItems.containsKey(p)) {
				mItems.put(p, mAdapter.instantiateItem(this, p));
			}
		}
		requestLayout();
		invalidate();
	}

	/** The page a child shows (the current one if it shows several), or -1. */
	private int pageOf(View child) {
		int page = -1;
		for (Map.Entry<Integer, Object> e : mItems.entrySet()) {
			if (mAdapter.isViewFromObject(child, e.getValue())) {
				if (e.getKey() == mCurItem) {
					return mCurItem;
				}
				page = e.getKey();
			}
		}
		return page;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(w, h);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The current page fills the pager; the others wait just outside it.
			int page = pageOf(child);
			int x = page == mCurItem ? 0 : page >= 0 && page < mCurItem ? -w : w;
			child.layout(x, 0, x + w, h);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// A drag to the left brings the next page, to the right the previous one.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					// Any drag past the slop turns one page, unlike the support library, which
					// weighs distance and fling speed.
					setCurrentItem(mCurItem + (ev.getX() < mDownX ? 1 : -1));
				}
				// Goes straight from DRAGGING to IDLE; SETTLING is never reported, nor is
				// onPageScrolled.
				if (mListener != null) {
					mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				}
			}
			break;
		}
		return true;
	}

	/** A move mostly sideways past the touch slop starts a drag. */
	private void startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mDragging && mAdapter != null && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null) {
				mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
			}
		}
	}
}
