/*
 * Binds another user's comments with the same row layout and view ids as MyCommentAdapter: avatar,
 * name, time, prefixed title and comment text. New data arrives through upDate, which swaps the
 * list reference and redraws.
 */
package com.obsatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.model.MyCommentList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
	private Context context;
	private List<MyCommentList> list;
	
	public OtherAdapter(Context context, List<MyCommentList> list){
		this.context = context;
		this.list = list;
	}
	
	public void upDate(List<MyCommentList> list){
		this.list = list;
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
			convertView = View.inflate(context, R.layout.mycomment_item, null);
			vh.image = (ImageView) convertView.findViewById(R.id.mycomment_pic);
			vh.name = (TextView) convertView
					.findViewById(R.id.mycomment_username);
			vh.time = (TextView) convertView.findViewById(R.id.mycomment_time);
			vh.title = (TextView) convertView.findViewById(R.id.mycomment_title);
			vh.content = (TextView) convertView
					.findViewById(R.id.mycomment_contents);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The image loader is initialised with a default configuration before each avatar load;
		// display options come from MyApplication.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(context));
		ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),
				vh.image, MyApplication.getOptions());
		vh.name.setText(list.get(position).getUsername());
		vh.time.setText(list.get(position).getTime());
		vh.content.setText(list.get(position).getRcontent());
		// Reads getTypeid rather than getType_id; "2" gives the video prefix "[视频]", and any other
		// value the article prefix "[文章]". The value must be non-null, since equals is called on
		// it.
		if(list.get(position).getTypeid().equals("2")){
			vh.title.setText("[视频]" + list.get(position).getTitle());
		}else{
			vh.title.setText("[文章]" + list.get(position).getTitle());
		}
		return convertView;
	}
	
	/**
	 * Created once per inflated row and kept in the view's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
		TextView time;
		TextView title;
		TextView content;
	}

}
