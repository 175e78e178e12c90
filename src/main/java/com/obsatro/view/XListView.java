/*
 * A ListView with a pull-down header and a load-more footer, both inflated in the constructor and
 * added as non-selectable header and footer rows, so data positions start after one header.
 * Dragging on the first row grows the header; releasing past threshold sets refreshing and calls
 * onRefresh, and the header rests at threshold height until stopRefresh. Reaching the last
 * position while idle, or tapping the footer, sets loading and calls onLoadMore until
 * stopLoadMore. The listener must call stopRefresh and stopLoadMore when its work ends, or further
 * pulls and loads are ignored.
 */
package com.obsatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.cheping.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView implements OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent, footerContent, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	private boolean refreshEnable = true, loadEnable = true;
	private boolean refreshing, loading;
	/**
	 * -1 means no touch is being tracked; a MOVE that arrives without a DOWN starts from its own
	 * position, so its first dy is 0.
	 */
	private float lastY = -1;
	// 松开即刷新的下拉高度
	private int threshold;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels: at density 2, a pull must pass 120px of header height.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		// 下拉刷新的头部
		View header = View.inflate(context, R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);
		// 加载更多的底部
		View footer = View.inflate(context, R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The list listens to its own scrolling; a later setOnScrollListener call on this view
		// replaces this listener, and with it the scroll-to-end load.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable) {
			// Collapses an open header at once; the refreshing flag is left as it is.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// Only the footer's content is hidden; the footer row itself stays in the list and still
		// counts in getCount.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(
				R.string.xlistview_header_last_time) + time);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent
				.getLayoutParams();
		// Clamps at 0, so an upward drag cannot give a negative height; the cast needs
		// headerContent's parent in xlistview_header to be a LinearLayout.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (!loadEnable || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 在第一行时下拉, 拉出头部
			if (refreshEnable && getFirstVisiblePosition() == 0
					&& (dy > 0 || getHeaderHeight() > 0)) {
				// The header grows by half the finger travel: a 100px drag adds 50px, so reaching
				// 120px takes 240px of pull.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				if (!refreshing) {
					headerHint.setText(getHeaderHeight() > threshold
							? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				// Keeps the first row pinned while the header grows, instead of letting the list
				// scroll.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (refreshEnable && getHeaderHeight() > 0) {
				// 超过高度松开, 开始刷新
				if (!refreshing && getHeaderHeight() > threshold) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_hint_loading);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// While refreshing, the header rests at threshold height; otherwise a short pull
				// springs back to 0.
				setHeaderHeight(refreshing ? threshold : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到最后一条时加载更多
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the footer, so this fires only when the footer row is the last
			// visible one.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
