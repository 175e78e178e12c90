package com.obsatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The replies under a comment (comment_item's lv_comment): a list inside a list row is measured
 * with no height limit, where a ListView shows only its first row; this one is as tall as all of
 * its rows.
 */
public class ReplyListView extends ListView {

	public ReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
		// bits carry the mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
