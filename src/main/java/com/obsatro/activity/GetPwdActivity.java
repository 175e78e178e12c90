/*
 * Sets a new password for the phone number stored in the "login" preferences by posting both
 * values through the updatepassword action. Each value is first passed through
 * RsaJiami.encryptByPublic. initView makes the activity itself the click listener for the back
 * image and the confirm button, and onClick dispatches on the view id. A reply code of "1" clears
 * the "login" preferences and opens HomeActivity, while "0" and "-1" show the server's message.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCode;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 修改密码的Activity
 */
public class GetPwdActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private EditText new_pwd;
	private Button ok;
	private SharedPreferences sp;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetPwdActivity");		
	    MobclickAgent.onResume( this );
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetPwdActivity");
		MobclickAgent.onPause( this );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_pwd);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences sp2 = getSharedPreferences("night", MODE_PRIVATE);
		// 初始化控件
		initView();
		if (sp2.getString("day", "").equals("1")) {
			findViewById(R.id.getPwd_screen).setBackgroundColor(Color.DKGRAY);
			((TextView) findViewById(R.id.new_mima))
					.setTextColor(Color.LTGRAY);
			new_pwd.setTextColor(Color.LTGRAY);
			
		} else {
			findViewById(R.id.getPwd_screen).setBackgroundColor(Color.WHITE);
			((TextView) findViewById(R.id.new_mima)).setTextColor(Color.BLACK);
			new_pwd.setTextColor(Color.BLACK);
			
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		back = (ImageView) findViewById(R.id.back_get);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		ok = (Button) findViewById(R.id.ok);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_get:
			finish();
			break;
		case R.id.ok:
			// The number comes from preferences, not from this screen: whatever an earlier step
			// saved under "iphone", or "" if nothing was saved.
			String iphone = sp.getString("iphone", "");
			System.out.println(iphone);
			String getpwd = new_pwd.getText().toString().trim();
			okHttp(setConvert(iphone), setConvert(getpwd));
			break;
		default:
			break;
		}
	}

	// /OkHttp的post请求
	public void okHttp(String iphone, String getpwd) {
		// The values go as the POST parameters mobile and password, not in the URL. setConvert in
		// this class leaves out the percent escapes that the GET screens apply.
		HttpManager.postAsyn("http://www.appserver.example/apps.php?action=updatepassword" + Http.url(GetPwdActivity.this),
				new HttpManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						Gson gson = new Gson();
						MyCode json = gson.fromJson(response, MyCode.class);
						if (json.getCode().equals("0")) {
							Toast.makeText(GetPwdActivity.this, json.getMes(),
									Toast.LENGTH_SHORT).show();
						} else if (json.getCode().equals("1")) {
							// clear() removes every key in the "login" file, including "iphone",
							// "usernames" and "userpasswords", so HomeActivity starts without
							// them.
							sp.edit().clear().commit();
							startActivity(new Intent(GetPwdActivity.this,
									HomeActivity.class));
						} else if (json.getCode().equals("-1")) {
							Toast.makeText(GetPwdActivity.this, json.getMes(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new HttpManager.Param("mobile", iphone),
				new HttpManager.Param("password", getpwd));
	}

	// 公钥加密
	public String setConvert(String text_name) {
		return RsaJiami.encryptByPublic(text_name);
	}

}
