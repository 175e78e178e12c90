/*
 * Lists the regions from a string array resource; tapping one saves it under "country" in the
 * "address" preferences and closes the screen, while the back button closes it without saving. The
 * night flag is read once in onCreate and then drives both the screen background and each row's
 * text colour through the adapter's getView, so it must be set before the list is first drawn.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择地区
 */
public class AddressActivity extends Activity {
	// 夜间模式
	private boolean night;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddressActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddressActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);
		MyApplication.getInstance().addActivity(this); // 添加该Activity到列表

		// day为1代表夜间模式
		night = getSharedPreferences("night", MODE_PRIVATE).getString("day", "").equals("1");
		// Example: a stored "1" gives a dark gray screen with light gray row text; any other
		// value, including the "" default when nothing is stored, gives white with black.
		findViewById(R.id.address_screen).setBackgroundColor(night ? Color.DKGRAY : Color.WHITE);

		final String[] regions = getResources().getStringArray(R.array.regions);
		ListView lv = (ListView) findViewById(R.id.address_list);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, regions) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// The colour is set on every call because a recycled row may come from either
				// state; the cast holds because simple_list_item_1 is a single TextView.
				tv.setTextColor(night ? Color.LTGRAY : Color.BLACK);
				return tv;
			}
		});
		// 选中地区:存入address,由PersonalActivity显示
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences sp = getSharedPreferences("address", MODE_PRIVATE);
				// position indexes the same array the adapter was built from, so regions[position]
				// is the tapped text; commit writes synchronously, so the value is saved before
				// finish runs.
				sp.edit().putString("country", regions[position]).commit();
				finish();
			}
		});
		findViewById(R.id.address_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressActivity.this.finish();
			}
		});
	}
}
