/*
 * Binds home-page rows of picture, title and update time. Text size and day or night color are
 * read from shared preferences on every bind, so a changed setting shows once rows are redrawn.
 * The play icon is made visible only when the category id passed in is "9".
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
import com.obsatro.model.MyCarousel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private Context context;
	private List<MyCarousel> list;
	private String cid;
	private SharedPreferences sp1;
	private SharedPreferences sp2;
	public HomeAdapter(Context context, List<MyCarousel> list, String cid) {
		// With a null context or list, only cid is stored and the list and preference fields stay
		// null.
		if(context!=null&&list!=null){
			this.context = context;
			this.list = list;
			sp1 = context.getSharedPreferences("text_state",
					Context.MODE_PRIVATE);
			sp2 = context.getSharedPreferences("night",
					Context.MODE_PRIVATE);
		}
		this.cid = cid;
	}

	public void upData(List<MyCarousel> list) {
		// A null list keeps the old data, but the view is refreshed anyway.
		if(list!=null){
			this.list = list;
		}
		notifyDataSetChanged();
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
			convertView = View.inflate(context, R.layout.home_item, null);
			vh.image = (ImageView) convertView.findViewById(R.id.pic);
			vh.image_play = (ImageView) convertView.findViewById(R.id.play);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.upTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Size index from "text_state": 1 gives 12sp, 0 and 2 give 16sp, 3 gives 20sp; any other
		// value leaves whatever size the view already has, on a recycled row the last one set.
		int i = sp1.getInt("size", 0);
		String skin = sp2.getString("day", "");
		if (i == 0) {
			vh.title.setTextSize(16);
		} else if (i == 1) {
			vh.title.setTextSize(12);
		} else if (i == 2) {
			vh.title.setTextSize(16);
		} else if (i == 3) {
			vh.title.setTextSize(20);
		}
		// Night value "2" selects black text; any other value, including the empty default,
		// selects light gray.
		if(skin.equals("2")){
			vh.title.setTextColor(Color.BLACK);
			vh.upTime.setTextColor(Color.BLACK);
			HomeAdapter.this.notifyDataSetChanged();
		}else{
			vh.title.setTextColor(Color.LTGRAY);
			vh.upTime.setTextColor(Color.LTGRAY);
			HomeAdapter.this.notifyDataSetChanged();
		}
		Picasso.with(context)
		.load(list.get(position).getPic())
		.into(vh.image);
		vh.title.setText(list.get(position).getTitle());
		vh.upTime.setText(list.get(position).getUptime());
		// cid is fixed for the adapter, so every row makes the same choice; when it is not "9" the
		// icon keeps the visibility the layout gives it.
		if (cid.equals("9")) {
			vh.image_play.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image, image_play;
		TextView title;
		TextView upTime;
	}

}
