/*
 * Runs the first step of phone registration. The get-code button sends the phone number, passed
 * through RsaJiami.encryptByPublic, to a mobile-check request. Only when that reply's code is none
 * of four listed values does the screen start a sixty-second countdown on the button and make a
 * second request asking for a verification code. The next button sends the typed code, escaped by
 * setConvert, to a check request and opens LastRegistActivity when the reply code is "1". The
 * iphone field carries the trimmed number from the click to the later send request; the time field
 * is shared by the reply handlers, the timer and onDestroy.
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

public class RegistActivity extends Activity implements OnClickListener {

	private EditText text_phone;
	private Button bto_get;
	private EditText text_mima;
	/**
	 * Trimmed plain number saved at click time, before okHttp is called; the check reply converts
	 * it again with setConvert for the send-code URL.
	 */
	private String iphone;
	/**
	 * Null until the first accepted check reply creates it, just before sendCode_Http is called,
	 * so that request's error handler always finds it set.
	 */
	private TimeCount time;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A CountDownTimer keeps running after the screen closes, so it is cancelled here to stop
		// it updating the button of a finished activity; the null check covers a screen closed
		// before any code was requested.
		if (time != null) {
			time.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		MyApplication.getInstance().addActivity(this);
		ImageView back_regist = (ImageView) findViewById(R.id.back_get);
		text_phone = (EditText) findViewById(R.id.text_in);
		text_mima = (EditText) findViewById(R.id.yanzhengma);
		bto_get = (Button) findViewById(R.id.get_in);
		Button regist_next = (Button) findViewById(R.id.next);

		//添加监听
		back_regist.setOnClickListener(this);
		text_phone.setOnClickListener(this);
		text_mima.setOnClickListener(this);
		bto_get.setOnClickListener(this);
		regist_next.setOnClickListener(this);

		// 获取是否是夜间
		SharedPreferences sp = getSharedPreferences("night", MODE_PRIVATE);
		String type = sp.getString("day", "");
		// A missing preference yields the default "", so only the stored value "1" gives the dark
		// colours; anything else, including a first run, gets the light ones.
		if (type.equals("1")) {
			findViewById(R.id.regist_screen).setBackgroundColor(Color.DKGRAY);
			((TextView) findViewById(R.id.regist_iphone)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.regist_yanzhengma)).setTextColor(Color.LTGRAY);
			text_phone.setTextColor(Color.LTGRAY);
			text_mima.setTextColor(Color.LTGRAY);
		} else {
			findViewById(R.id.regist_screen).setBackgroundColor(Color.WHITE);
			((TextView) findViewById(R.id.regist_iphone)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.regist_yanzhengma)).setTextColor(Color.BLACK);
			text_phone.setTextColor(Color.BLACK);
			text_mima.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the two input fields also arrive here but match no case, so they do nothing.
		switch (v.getId()) {

			// 返回
			case R.id.back_get :
				finish();
				break;
			case R.id.get_in :
				iphone = text_phone.getText().toString().trim();
				// Unlike the GET requests below, this value travels as a POST parameter through
				// Param, so it is not run through setConvert.
				String encryptByPublic = RsaJiami.encryptByPublic(iphone);
				okHttp(encryptByPublic);
				break;
			case R.id.next :
				String yanzhengma = text_mima.getText().toString().trim();
				// setConvert performs the RsaJiami step itself, so the code is passed in plain and
				// comes back escaped for the query string.
				String jiami_yanzhengma = setConvert(yanzhengma);
				checkcode_Http(jiami_yanzhengma);
				break;
		}
	}
	public void okHttp(String mobile) {
		HttpManager.postAsyn("http://www.carapp.example/apps.php?action=ChkMoblie" + Http.url(this), new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(RegistActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) throws JSONException {
				Gson gson = new Gson();
				MyCode mch = gson.fromJson(response, MyCode.class);
				// Codes "0", "-1", "1" and "-3" only show the server's message; every other code
				// leads on to sending, e.g. a reply of "5" starts the countdown and the send
				// request.
				if (mch.getCode().equals("0")) {
					Toast.makeText(RegistActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();

				} else if (mch.getCode().equals("-1")) {
					Toast.makeText(RegistActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();
				} else if (mch.getCode().equals("1")) {
					Toast.makeText(RegistActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();
				} else if (mch.getCode().equals("-3")) {
					Toast.makeText(RegistActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();
				} else {
					// 60000 ms in 1000 ms steps: each tick shows the whole seconds left, and
					// onFinish re-enables the button after a minute.
					time = new TimeCount(60000, 1000);
					time.start();
					// The saved plain number is converted afresh because the sendcode action takes
					// the mobile inside the URL, where '/', '+' and '=' must be escaped.
					String tel = setConvert(iphone);
					sendCode_Http(tel);
				}

			}

		}, new Param("mobile", mobile));
	}
	/**
	 * Passes str through RsaJiami.encryptByPublic and percent-escapes the three characters that
	 * would alter a query string, e.g. "ab+c/d=" becomes "ab%2Bc%2Fd%3D"; the replacement order
	 * does not matter because none of the escapes contains '/', '+' or '='.
	 */
	public String setConvert(String str) {
		return RsaJiami.encryptByPublic(str).replaceAll("/", "%2F")
				.replaceAll("\\+", "%2B").replaceAll("=", "%3D");
	}
	public void sendCode_Http(String tel) {
		// The mobile is appended to the URL as given, so callers must pass it through setConvert
		// first.
		HttpManager.getAsyn("http://www.carapp.example/apps.php?action=sendcode&mobile=" + tel, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(RegistActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
				time.cancel();//未发出验证码，停止倒计时，恢复按钮
				time.onFinish();
			}

			@Override
			public void onResponse(String response) throws JSONException {
				Gson gson = new Gson();
				MyCode mch = gson.fromJson(response, MyCode.class);
				System.out.println(mch.toString());
				// "0", "2" and "4" show the server message, and "2" also rewrites the code field
				// with its own trimmed text; any other code is ignored and the countdown keeps
				// running.
				if (mch.getCode().equals("0")) {
					Toast.makeText(RegistActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();
				} else if (mch.getCode().equals("2")) {
					Toast.makeText(RegistActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();
					String code = text_mima.getText().toString().trim();
					text_mima.setText(code);
				} else if (mch.getCode().equals("4")) {
					Toast.makeText(RegistActivity.this, mch.getMes(),
							Toast.LENGTH_SHORT).show();

				}

			}
		});
	}
	public void checkcode_Http(String code) {
		HttpManager.getAsyn("http://www.carapp.example/apps.php?action=checkcode&code=" + code,
				new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(RegistActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						Gson gson = new Gson();
						MyCode mch = gson.fromJson(response, MyCode.class);
						System.out.println(mch.toString());
						// Only "1" moves on, to LastRegistActivity, without finishing this screen,
						// so Back returns here; "0" and "-4" show the message and any other code
						// does nothing.
						if (mch.getCode().equals("0")) {
							Toast.makeText(RegistActivity.this, mch.getMes(),
									Toast.LENGTH_SHORT).show();
						} else if (mch.getCode().equals("1")) {
							startActivity(new Intent(RegistActivity.this,
									LastRegistActivity.class));
						} else if (mch.getCode().equals("-4")) {
							Toast.makeText(RegistActivity.this, mch.getMes(),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
	/**
	 * Lockout timer that reads and writes bto_get of the enclosing activity on every callback.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bto_get.setText("重新发送");
			bto_get.setBackgroundColor(Color.RED);
			bto_get.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Clickability is cleared on every tick, not once, so the button stays locked all
			// minute; integer division drops the fraction, e.g. 42700 ms left shows "42s".
			bto_get.setClickable(false);
			bto_get.setBackgroundColor(Color.LTGRAY);
			bto_get.setText(millisUntilFinished / 1000 + "s");
		}
	}

}
