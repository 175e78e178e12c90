/*
 * Lets the user pick a text size and clear cached data. The three radio buttons store 1, 2 or 3
 * under "size" in the "text_state" preferences when clicked. buttonState reads that value back on
 * creation so the saved choice appears checked. The clear entry removes the internal cache and the
 * "cheping_cache" database through DataCleanManager, and night-mode colours come from the "night"
 * preferences.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.DataCleanManager;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity implements OnClickListener {

    private TextView clear;
    private RadioButton small;
    private RadioButton middle;
    private RadioButton big;
    private ImageView back;
    private SharedPreferences sp;


@Override
public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart("SettingActivity");
	MobclickAgent.onResume(this);
}
@Override
public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("SettingActivity");
	MobclickAgent.onPause(this);
}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.setting);
	// Held as a field because both buttonState and the click handler use it.
	sp = getSharedPreferences("text_state", MODE_PRIVATE);
	 //获取是否是夜间
    SharedPreferences spp = getSharedPreferences("night", MODE_PRIVATE);
	String type = spp.getString("day", "");
	MyApplication.getInstance().addActivity(this);
	clear = (TextView) findViewById(R.id.clear_text);
	small = (RadioButton) findViewById(R.id.small);
	middle = (RadioButton) findViewById(R.id.middle);
	big = (RadioButton) findViewById(R.id.big);
	back = (ImageView) findViewById(R.id.setting_back);
	
	//添加监听
	small.setOnClickListener(this);
	middle.setOnClickListener(this);
	big.setOnClickListener(this);
	back.setOnClickListener(this);
	clear.setOnClickListener(this);
	
	// Only "1" selects dark colours; any other value, including the default "", gives light ones.
	if (type.equals("1")) {
		findViewById(R.id.setting_screen).setBackgroundColor(Color.DKGRAY);
		((TextView) findViewById(R.id.text_size)).setTextColor(Color.LTGRAY);
		clear.setTextColor(Color.LTGRAY);
		small.setTextColor(Color.LTGRAY);
		middle.setTextColor(Color.LTGRAY);
		big.setTextColor(Color.LTGRAY);
	}else{
		findViewById(R.id.setting_screen).setBackgroundColor(Color.WHITE);
		((TextView) findViewById(R.id.text_size)).setTextColor(Color.BLACK);
		clear.setTextColor(Color.BLACK);
		small.setTextColor(Color.BLACK);
		middle.setTextColor(Color.BLACK);
		big.setTextColor(Color.BLACK);
	}
	
	// Called after the radio buttons are looked up, since it checks one of them.
	buttonState();

}


   public void buttonState() {
   	// Defaults to 0 when nothing was saved; 0 matches no case, so no button is checked on a first
   	// visit.
   	int type = sp.getInt("size", 0);
   	switch (type) {
   	case 1:
		small.setChecked(true);
		break;
	case 2:
		middle.setChecked(true);
		break;
	case 3:
		big.setChecked(true);
		break;

		}
	}
@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.setting_back :
				finish();
				break;
			case R.id.clear_text :
				// Two separate clean-ups run before the toast: the app's internal cache, then the
				// named database.
				DataCleanManager.cleanInternalCache(this);
				DataCleanManager.cleanDatabaseByName(this, "cheping_cache");
				Toast.makeText(this, "缓存清空了!", Toast.LENGTH_SHORT).show();
				break;
			case R.id.small :
				// commit writes synchronously, so the choice is stored before the handler returns
				// and buttonState sees it on the next creation.
				sp.edit().putInt("size", 1).commit();
				break;
			case R.id.middle :
				sp.edit().putInt("size", 2).commit();
				break;
			case R.id.big :
				sp.edit().putInt("size", 3).commit();
				break;
		}

	}

}
