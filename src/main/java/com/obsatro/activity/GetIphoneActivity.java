/*
 * Checks the typed verification code and, if the server accepts it, sends a second request that
 * binds the stored phone number to the account. The click handler passes the encrypted,
 * percent-escaped code to get_OkHttp. That method's success callback reads the number, user name
 * and password from the "login" preferences and calls okHttp. okHttp's success callback saves the
 * number under "usernames" and opens PersonalActivity. Within this class, okHttp is called only
 * from get_OkHttp's callback, so the two requests run one after the other.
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

public class GetIphoneActivity extends Activity {
	private EditText code;
	private SharedPreferences sp;
	/**
	 * Set only in get_OkHttp's success callback and read later in okHttp's callback, so it holds
	 * the plain number that was just sent.
	 */
	private String iphone;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetIphoneActivity");		
	    MobclickAgent.onResume( this );
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetIphoneActivity");
		MobclickAgent.onPause( this );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanzheng_iphone);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences sp2 = getSharedPreferences("night", MODE_PRIVATE);
		// 返回按钮
		ImageView back = (ImageView) findViewById(R.id.back_yanzheng);
		// 验证码的输入框
		code = (EditText) findViewById(R.id.new_tel);
		// 下一步的按钮
		Button next = (Button) findViewById(R.id.next_tel);
		if (sp2.getString("day", "").equals("1")) {
			findViewById(R.id.getiphone_screen).setBackgroundColor(Color.DKGRAY);
			((TextView) findViewById(R.id.getiphone_))
					.setTextColor(Color.LTGRAY);
			code.setTextColor(Color.LTGRAY);
			
		} else {
			findViewById(R.id.getiphone_screen).setBackgroundColor(Color.WHITE);
			((TextView) findViewById(R.id.getiphone_)).setTextColor(Color.BLACK);
			code.setTextColor(Color.BLACK);
			
		}
		// 设置点击事件
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed before encryption, so spaces typed around the code are not sent.
				String mycode = code.getText().toString().trim();
				get_OkHttp(setConvert(mycode));

			}
		});
		// 设置返回键的点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 公钥加密
	public String setConvert(String code) {
		// 对传入内容加密
		return RsaJiami.encryptByPublic(code)
				// 分别对加密后的内容里面的斜线和加号进行替换
				.replaceAll("/", "%2F").replaceAll("\\+", "%2B")
				// 替换等于号
				.replaceAll("=", "%3D");
	}

	/*
	 * OKhttp的get方法
	 */
	public void okHttp(String mobile, String name, String password) {
		// setConvert has already encrypted and percent-escaped all three arguments, so they are
		// appended directly.
		StringBuffer sb = new StringBuffer("http://www.appserver.example/appprofile.php?");
		sb.append("action=mobile");
		sb.append("&name=");
		sb.append(name);
		sb.append("&password=");
		sb.append(password);
		sb.append("&mobile=");
		sb.append(mobile);
		HttpManager.getAsyn(sb.toString() + Http.url(this),
				new HttpManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						Gson gson = new Gson();
						MyCode json = gson.fromJson(response, MyCode.class);
						// On "1", the plain number, not the encrypted one, becomes the stored
						// "usernames" value. On "-4" the server message is shown, and any other
						// code is ignored.
						if (json.getCode().equals("1")) {
							sp.edit().putString("usernames", iphone).commit();
							startActivity(new Intent(GetIphoneActivity.this,
									PersonalActivity.class));
						} else if (json.getCode().equals("-4")) {
							Toast.makeText(GetIphoneActivity.this,
									json.getMes(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/*
	 * OKhttp的get方法 获取验证码是否正确
	 */
	public void get_OkHttp(String code) {
		// Sends the escaped code with action CheckCode; Http.url(this) is appended after it.
		StringBuffer sb = new StringBuffer("http://www.appserver.example/appprofile.php?");
		sb.append("action=CheckCode");
		sb.append("&code=");
		sb.append(code);
		HttpManager.getAsyn(sb.toString() + Http.url(this),
				new HttpManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						Gson gson = new Gson();
						MyCode json = gson.fromJson(response, MyCode.class);
						if (json.getCode().equals("1")) {
							// 得到手机号
							iphone = sp.getString("iphone", "");
							// 得到用户名
							String name = sp.getString("usernames", "");
							// 得到密码
							String password = sp
									.getString("userpasswords", "");
							okHttp(setConvert(iphone), setConvert(name),
									setConvert(password));
						} else if (json.getCode().equals("-1")) {
							Toast.makeText(GetIphoneActivity.this,
									json.getMes(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
