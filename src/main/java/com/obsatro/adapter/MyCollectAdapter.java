/*
 * Binds the user's collected items as rows of title, picture, summary, review count and update
 * time. All four text views are colored black or light gray from the "night" preference on every
 * bind. Data comes from the list given to the constructor or later to upData, which redraws the
 * rows.
 */
package com.obsatro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.cheping.R;
import com.obsatro.model.MyType;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter {

	private Context context;
	private List<MyType> list;
	private SharedPreferences sp1;
	private SharedPreferences sp2;

	/**
	 * Both preference files are opened once here; getView reads "day" on each bind, so a theme
	 * change shows when rows are redrawn.
	 */
	public MyCollectAdapter(Context context, List<MyType> list) {
		this.context = context;
		this.list = list;
		sp1 = context.getSharedPreferences("text_state", Context.MODE_PRIVATE);
		sp2 = context.getSharedPreferences("night", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.collection_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.collect_title);
			vh.img = (ImageView) convertView.findViewById(R.id.collect_img);
			vh.content = (TextView) convertView
					.findViewById(R.id.collect_content);
			vh.comment = (TextView) convertView
					.findViewById(R.id.collect_comment);
			vh.uptime = (TextView) convertView.findViewById(R.id.collect_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.title.setText(list.get(position).getTitle());
		// Picasso loads the picture asynchronously into the reused ImageView.
		Picasso.with(context).load(list.get(position).getPic()).into(vh.img);
		vh.content.setText(list.get(position).getChief());
		vh.comment.setText(list.get(position).getReviews());
		vh.uptime.setText(list.get(position).getUptime());
		// Value "2" gives black text; any other value, including the empty default, gives light
		// gray. The color is set on every bind, so a recycled row never keeps the other theme.
		if(sp2.getString("day", "").equals("2")){
			vh.title.setTextColor(Color.BLACK);
			vh.content.setTextColor(Color.BLACK);
			vh.comment.setTextColor(Color.BLACK);
			vh.uptime.setTextColor(Color.BLACK);
			MyCollectAdapter.this.notifyDataSetChanged();
		}else{
			vh.title.setTextColor(Color.LTGRAY);
			vh.content.setTextColor(Color.LTGRAY);
			vh.comment.setTextColor(Color.LTGRAY);
			vh.uptime.setTextColor(Color.LTGRAY);
			MyCollectAdapter.this.notifyDataSetChanged();
		}
		return convertView;
	}
	/**
	 * Stores the passed list reference without copying it and redraws all rows.
	 */
	public void upData(List<MyType> list){
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Created once per inflated row and kept in the view's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		TextView title;
		ImageView img;
		TextView content;
		TextView comment;
		TextView uptime;
	}

}
