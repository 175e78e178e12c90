/*
 * Adapts the search history, a list of plain strings, to history_item rows; update swaps in a new
 * list and tells the view to redraw from it.
 */
package com.obsatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatro.cheping.R;

import java.util.List;

/**
 * 搜索历史
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public MyAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the held list rather than copying it; later changes to the passed list appear after
	 * the next notify.
	 */
	public void update(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.history_item, null);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.history_title);
		// The whole string is the row text; recycled rows are always overwritten.
		title.setText(list.get(position));
		return convertView;
	}

}
