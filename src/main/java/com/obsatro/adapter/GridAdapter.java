/*
 * Adapts a list of History items to the hot-word grid, one grid_item view per entry showing its
 * title, reusing convertView when one is passed in.
 */
package com.obsatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatro.cheping.R;
import com.obsatro.model.History;

import java.util.List;

/**
 * 搜索页的热词
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private List<History> list;

	public GridAdapter(Context context, List<History> list) {
		this.context = context;
		this.list = list;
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
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.grid_title);
		// A recycled view still shows its old title, so the text is always overwritten here.
		title.setText(list.get(position).getTitle());
		return convertView;
	}

}
