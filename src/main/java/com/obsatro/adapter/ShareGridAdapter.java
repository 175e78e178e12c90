/*
 * Fills a share grid with one cell per entry, showing the entry's drawable resource as the image's
 * background and its name as the label beneath.
 */
package com.obsatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.cheping.R;
import com.obsatro.model.SharerecommendVo;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {
	/** 上下文 */
	private Context mContext;

	/** 数据源 */
	List<SharerecommendVo> mListCharge;

	public ShareGridAdapter(Context mContext, List<SharerecommendVo> mListCharge) {
		this.mContext = mContext;
		this.mListCharge = mListCharge;
	}

	@Override
	public int getCount() {
		return mListCharge.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {

			mHolder = new ViewHolder();

			// Passing the parent with false gives the cell the grid's layout params without
			// attaching it; the grid adds the view itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.share_grid_item, parent, false);

			// 图片
			mHolder.imageView = (ImageView) convertView
					.findViewById(R.id.share_image);

			// 名称
			mHolder.textView = (TextView) convertView
					.findViewById(R.id.share_text);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// getImage supplies a drawable resource id that is set as the background, not the image
		// source, so it is stretched to the view's bounds.
		mHolder.imageView.setBackgroundResource(mListCharge.get(position)
				.getImage());

		mHolder.textView.setText(mListCharge.get(position).getName());

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
