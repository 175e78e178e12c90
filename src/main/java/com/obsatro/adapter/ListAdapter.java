/*
 * Adapts a list of MyChild replies to reply_item rows, each showing "username: content", and
 * reuses convertView when one is passed in.
 */
package com.obsatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatro.cheping.R;
import com.obsatro.model.MyChild;

import java.util.List;

/**
 * 评论下的回复
 */
public class ListAdapter extends BaseAdapter {
	private Context context;
	private List<MyChild> list;

	public ListAdapter(Context context, List<MyChild> list) {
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
		// The position doubles as the id, so ids shift when replies are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.reply_item, null);
		}
		TextView content = (TextView) convertView
				.findViewById(R.id.reply_content);
		// Example: username "Li" and content "ok" display "Li: ok"; a null field is printed as
		// "null".
		content.setText(list.get(position).getUsername() + ": "
				+ list.get(position).getContent());
		return convertView;
	}

}
