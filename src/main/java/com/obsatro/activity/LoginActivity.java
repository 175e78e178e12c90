/*
 * Login screen that sends the trimmed name and password, each passed through
 * RsaJiami.encryptByPublic, as POST parameters to the login action. Reply codes "0", "1" and "5"
 * show the server message. Any other code is treated as success: it stores the login flag and user
 * fields in the "login" preferences, opens HomeActivity and closes this screen. Those preferences
 * are what IphoneActivity and OpinionActivity later read. Two back presses within two seconds
 * close every activity registered with MyApplication, and the other links open registration and
 * password recovery.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCode;
import com.obsatro.model.User;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class LoginActivity extends Activity implements OnClickListener {
	private ImageView back;
	private TextView miss;
	private EditText text_name;
	private EditText text_password;
	private TextView regist;
	private Button login;

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private SharedPreferences sp;
	private SharedPreferences sp2;
	/**
	 * Plain trimmed input of the latest login attempt, kept before it is passed through
	 * setConvert.
	 */
	private String name1;
	private String password1;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity"); 
		MobclickAgent.onResume(this);
	}
		@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity);
		MyApplication.getInstance().addActivity(this);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		sp2 = getSharedPreferences("night", MODE_PRIVATE);
		initView();
		String day = sp2.getString("day", "");
		if (day.equals("1")) {

			findViewById(R.id.login_screen).setBackgroundColor(Color.DKGRAY);
			((TextView)findViewById(R.id.zhanghao)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(R.id.mima_)).setTextColor(Color.LTGRAY);
			text_name.setTextColor(Color.LTGRAY);
			text_password.setTextColor(Color.LTGRAY);
		}else{
			findViewById(R.id.login_screen).setBackgroundColor(Color.WHITE);
			((TextView)findViewById(R.id.zhanghao)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.mima_)).setTextColor(Color.BLACK);
			text_name.setTextColor(Color.BLACK);
			text_password.setTextColor(Color.BLACK);	
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// E.g. a press 1500 ms after the hint closes all activities, while one 2500 ms after
			// shows the hint again and restarts the window.
			if(System.currentTimeMillis() - mExitTime > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				
			} else {
			    MyApplication.getInstance().closeAllActivity();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the default handling never finishes this screen
		// on its own; other keys go to the superclass.
		return true;
	}
	public void initView(){
		back =(ImageView) findViewById(R.id.login_back);
		regist =(TextView) findViewById(R.id.zhuce);
		text_name =(EditText) findViewById(R.id.name);
		text_password =(EditText) findViewById(R.id.mima);
		login =(Button) findViewById(R.id.denglu);
		miss =(TextView) findViewById(R.id.wangjimima);
		back.setOnClickListener(this);
		regist.setOnClickListener(this);
		login.setOnClickListener(this);
		miss.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.zhuce:
			startActivity(new Intent(LoginActivity.this,RegistActivity.class));
			break;
		case R.id.denglu:
			name1 = text_name.getText().toString().trim();
			password1 = text_password.getText().toString().trim();
			String name_jiami = setConvert(name1);
			String password_jiami = setConvert(password1);
			okHttp(name_jiami,password_jiami);
			break;
		case R.id.wangjimima:
			startActivity(new Intent(LoginActivity.this,UpDatePasswordActivity.class));
			break;
		default:
			break;
		}
	}
	public void okHttp(String name,String password){
		String urls = Http.url(this);
		StringBuffer sb = new StringBuffer("http://www.autoportal.example/apps.php?");
		sb.append("action=login");
		sb.append(urls);
		HttpManager.postAsyn(sb.toString(), new HttpManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(LoginActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) throws JSONException {
				Gson gson = new Gson();
				MyCode json = gson.fromJson(response, MyCode.class);
				System.out.println(json.toString());
				if (json.getCode().equals("0")) {
					Toast.makeText(LoginActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("1")) {
					Toast.makeText(LoginActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("5")) {
					Toast.makeText(LoginActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else{
					// This branch catches every code besides "0", "1" and "5", including
					// unexpected ones, and treats it as a successful login.
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// Each value is written with its own commit, one synchronous write per key.
					sp.edit().putBoolean("flag", true).commit();
					// The same response is parsed a second time, now as User, to get the account
					// fields.
					User info = gson.fromJson(response, User.class);
					
					// Usercode is stored twice: "iphone" is read by IphoneActivity for the SMS
					// request and "usernames" by OpinionActivity, which also reads
					// "userpasswords".
					sp.edit().putString("iphone", info.getUsercode()).commit();
					sp.edit().putString("usernames", info.getUsercode()).commit();
					sp.edit().putString("userpasswords", info.getPasscode()).commit();
					sp.edit().putString("name", info.getUsername()).commit();
					sp.edit().putString("image", info.getPic()).commit();
					startActivity(new Intent(LoginActivity.this,HomeActivity.class));
					// Finishing keeps back on the home screen from returning to the login form.
					finish();
				}
			}
		}, new HttpManager.Param("name", name),new HttpManager.Param("password", password));
	}
	/**
	 * No percent-escaping here, unlike IphoneActivity, since the values go in the POST body.
	 */
	public String setConvert(String value){
		return RsaJiami.encryptByPublic(value);
	}
}
