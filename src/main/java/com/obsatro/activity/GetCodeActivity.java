/*
 * Takes a new phone number, encrypts it and sends it as a query parameter to ask for a
 * verification code. When the reply code is "1", it saves the number under "iphone" in the "login"
 * preferences and opens GetIphoneActivity. onCreate reads the stored number into oldTel and calls
 * initView before setting the colours, because the colour code uses the iphone field that initView
 * assigns.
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

public class GetCodeActivity extends Activity {
	private EditText iphone;
	/**
	 * The number already stored when the screen opened; the response callback compares the typed
	 * number with it to refuse the same number.
	 */
	private String oldTel;
	private SharedPreferences sp;
	private String text_tel;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetCodeActivity");		
	    MobclickAgent.onResume( this );
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetCodeActivity");
		MobclickAgent.onPause( this );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_code);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences sp2 = getSharedPreferences("night", MODE_PRIVATE);
		// 得到原手机号
		oldTel = sp.getString("iphone", "");
		// 初始化控件
		initView();
		// A "day" value of "1" selects the dark colours; a missing key reads as "" and takes the
		// light branch.
		if (sp2.getString("day", "").equals("1")) {
			findViewById(R.id.getcode_screen).setBackgroundColor(Color.DKGRAY);
			((TextView) findViewById(R.id.getcode_))
					.setTextColor(Color.LTGRAY);
			iphone.setTextColor(Color.LTGRAY);
			
		} else {
			findViewById(R.id.getcode_screen).setBackgroundColor(Color.WHITE);
			((TextView) findViewById(R.id.getcode_)).setTextColor(Color.BLACK);
			iphone.setTextColor(Color.BLACK);
			
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		ImageView back = (ImageView) findViewById(R.id.back_code);
		iphone = (EditText) findViewById(R.id.new_telcode);
		Button next = (Button) findViewById(R.id.next_code);

		// 返回按钮点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 下一步按钮的点击事件
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Kept in a field because the asynchronous callback reads it after this handler
				// returns.
				text_tel = iphone.getText().toString().trim();
				okHttp(setConvert(text_tel));
			}
		});

	}

	// 公钥加密
	public String setConvert(String text_tel) {
		// 对手机号加密
		return RsaJiami.encryptByPublic(text_tel)
				// 分别对加密后的内容里面的斜线和加号进行替换
				.replaceAll("/", "%2F").replaceAll("\\+", "%2B")
				// 替换等于号
				.replaceAll("=", "%3D");
	}

	// /OkHttp的get请求
	public void okHttp(String iphone) {
		// setConvert has already percent-escaped the mobile value, so it is appended as is; for
		// example a/b+c= arrives as a%2Fb%2Bc%3D. Http.url(this) is appended after it.
		StringBuffer sb = new StringBuffer("http://www.appserver.example/appprofile.php?");
		sb.append("action=SendCodess");
		sb.append("&mobile=");
		sb.append(iphone);
		HttpManager.getAsyn(sb.toString() + Http.url(this),
				new HttpManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(GetCodeActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						Gson gson = new Gson();
						MyCode json = gson.fromJson(response, MyCode.class);
						// The branches are tested in order. If the typed number equals oldTel and
						// the server answers "1", the second branch is skipped, the "-1" test
						// fails, and the last branch shows the already-exists message. Any other
						// code with a new number does nothing.
						if (json.getCode().equals("0")) {
							Toast.makeText(GetCodeActivity.this, json.getMes(),
									Toast.LENGTH_SHORT).show();
						} else if (json.getCode().equals("1")
								&& !text_tel.equals(oldTel)) {
							// GetIphoneActivity reads this key back as the number to bind once the
							// code is accepted.
							sp.edit().putString("iphone", text_tel)
									.commit();
							startActivity(new Intent(GetCodeActivity.this,
									GetIphoneActivity.class));
						} else if (json.getCode().equals("-1")) {
							Toast.makeText(GetCodeActivity.this, json.getMes(),
									Toast.LENGTH_SHORT).show();
						} else if (text_tel.equals(oldTel)) {
							Toast.makeText(GetCodeActivity.this, "手机号已存在,请重新输入",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
