/*
 * Drives password recovery by text message in two requests. The get-code button posts the phone
 * number, passed through RsaJiami.encryptByPublic, to the sendcodes action. A reply code of "2"
 * starts a sixty-second lockout countdown on that button, while "0" and "4" only show the server
 * message. The next button sends the typed code, escaped by setConvert, to the checkcodes action;
 * on code "1" it closes this screen and opens GetPwdActivity. The time field links that reply
 * handler, the TimeCount inner class and onDestroy.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.obsatro.http.HttpManager.Param;
import com.obsatro.http.HttpManager.ResultCallback;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCode;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class UpDatePasswordActivity extends Activity implements
		OnClickListener {
	private EditText text_phone;
	private Button bto_get;
	private EditText text_mima;
	private String iphone;
	/**
	 * Created only when a sendcodes reply has code "2"; until then it is null, hence the check in
	 * onDestroy.
	 */
	private TimeCount time;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpDatePasswordActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpDatePasswordActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer touches the button once the screen is gone.
		if (time != null) {
			time.cancel();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miss_pwd);
		MyApplication.getInstance().addActivity(this);
		ImageView back = (ImageView) findViewById(R.id.back_pwd);
		text_phone = (EditText) findViewById(R.id.text_pwd);
		text_mima = (EditText) findViewById(R.id.get_yanzhengma);
		bto_get = (Button) findViewById(R.id.get_pwd);
		Button next = (Button) findViewById(R.id.next_pwd);

		//添加监听
		back.setOnClickListener(this);
		text_phone.setOnClickListener(this);
		text_mima.setOnClickListener(this);
		bto_get.setOnClickListener(this);
		next.setOnClickListener(this);

		// 获取是否是夜间
		SharedPreferences sp = getSharedPreferences("night", MODE_PRIVATE);
		String type = sp.getString("day", "");
		// Only the stored value "1" selects dark colours; the default "" on a first run falls to
		// the light branch.
		if (type.equals("1")) {
			findViewById(R.id.miss_screen).setBackgroundColor(Color.DKGRAY);
			((TextView) findViewById(R.id.miss_shouji)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.miss_pwd)).setTextColor(Color.LTGRAY);
			text_phone.setTextColor(Color.LTGRAY);
			text_mima.setTextColor(Color.LTGRAY);
		} else {
			findViewById(R.id.miss_screen).setBackgroundColor(Color.WHITE);
			((TextView) findViewById(R.id.miss_shouji)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.miss_pwd)).setTextColor(Color.BLACK);
			text_phone.setTextColor(Color.BLACK);
			text_mima.setTextColor(Color.BLACK);
		}
	}
	@Override
	public void onClick(View v) {
		// Taps on the two input fields reach here too but match no case.
		switch (v.getId()) {

			case R.id.back_pwd :
				finish();
				break;
			case R.id.get_pwd :
				iphone = text_phone.getText().toString().trim();
				String encryptByPublic = RsaJiami.encryptByPublic(iphone);
				okHttp(encryptByPublic);
				break;
			case R.id.next_pwd :
				String yanzhengma = text_mima.getText().toString().trim();
				String jiami_yanzhengma = setConvert(yanzhengma);
				checkcode_Http(jiami_yanzhengma);
				break;
		}
	}
	//获取验证码
	public void okHttp(String mobile) {
		// Only this one request precedes the code check; unlike RegistActivity there is no second
		// send request, so the countdown is started from its reply.
		HttpManager.postAsyn("http://www.carapp.example/apps.php?action=sendcodes" + Http.url(this), new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(UpDatePasswordActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) throws JSONException {
				Gson gson = new Gson();
				MyCode mch = gson.fromJson(response, MyCode.class);
				// Any code other than "0", "4" and "2" is ignored, leaving the button free to
				// press again.
				if (mch.getCode().equals("0")) {
					Toast.makeText(UpDatePasswordActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();
				} else if (mch.getCode().equals("4")) {
					Toast.makeText(UpDatePasswordActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();
				} else if (mch.getCode().equals("2")) {
					// Locks the button for 60000 ms, refreshing the label every 1000 ms; each new
					// TimeCount replaces the field, so onDestroy cancels only the latest one.
					time = new TimeCount(60000, 1000);
					time.start();
					// Rewrites the field with its own trimmed text, removing stray spaces around
					// any code already typed.
					String code = text_mima.getText().toString().trim();
					text_mima.setText(code);
					
				}

			}

		}, new Param("mobile", mobile));
	}
	/**
	 * Same transformation as the register screen: the RsaJiami result with '/', '+' and '=' turned
	 * into %2F, %2B and %3D, e.g. "x/y+z=" reaches the URL as "x%2Fy%2Bz%3D".
	 */
	public String setConvert(String str) {
		return RsaJiami.encryptByPublic(str).replaceAll("/", "%2F")
				.replaceAll("\\+", "%2B").replaceAll("=", "%3D");
	}

	//提交验证码
	public void checkcode_Http(String code) {
		// The code sits in the URL ahead of the Http.url(this) text, so it must already be escaped
		// by setConvert to keep the query intact.
		HttpManager.getAsyn("http://www.carapp.example/apps.php?action=checkcodes&code=" + code +Http.url(this),
				new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(UpDatePasswordActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						Gson gson = new Gson();
						MyCode mch = gson.fromJson(response, MyCode.class);
						System.out.println(mch.toString());
						// "0" and "-4" show the server message; any other code leaves the user on
						// this screen.
						if (mch.getCode().equals("0")) {
							Toast.makeText(UpDatePasswordActivity.this,
									mch.getMes(), Toast.LENGTH_SHORT).show();
						} else if (mch.getCode().equals("1")) {
							// finish() before startActivity removes this screen from the back
							// stack, so Back from GetPwdActivity skips the code entry; the
							// activity still serves as the intent's context in this call.
							finish();
							startActivity(new Intent(UpDatePasswordActivity.this,
									GetPwdActivity.class));
						} else if (mch.getCode().equals("-4")) {
							Toast.makeText(UpDatePasswordActivity.this,
									mch.getMes(), Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Ends the one-minute lockout: red background, resend label, clickable again.
			bto_get.setText("重新发送");
			bto_get.setBackgroundColor(Color.RED);
			bto_get.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Integer division truncates, e.g. 30500 ms left shows "30s"; clickability is cleared
			// again on every tick.
			bto_get.setClickable(false);
			bto_get.setBackgroundColor(Color.LTGRAY);
			bto_get.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
