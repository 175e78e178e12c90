/*
 * Checks a code sent by text message to the phone number saved under "iphone" in the "login"
 * preferences. The get-code button starts a 60-second TimeCount that locks the button. It then
 * runs the stored number through setConvert and sends it to the SendCodess action. The next button
 * runs the typed code through setConvert and sends it to CheckCode, opening GetCodeActivity when
 * the reply code is "1". The timer is shared by the button handler, the send callbacks and
 * onDestroy, and a "day" value of "1" in the "night" preferences switches the screen to dark
 * colours.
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

public class IphoneActivity extends Activity {
	private ImageView back;
	private EditText edit;
	private Button yanzhengma;
	/**
	 * Assigned on each get-code tap before okHttp runs, so the send callbacks can reach it; it
	 * stays null until the first tap, hence the null check in onDestroy.
	 */
	private TimeCount time;
	private SharedPreferences sp;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IphoneActivity"); 
		MobclickAgent.onResume(this);		}
		@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IphoneActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the timer no longer updates the button after the screen is gone.
		if (time != null) {
			time.cancel();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_iphone);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		initView();
		// This local shadows the sp field, which keeps pointing at the "login" preferences; a
		// missing "day" key yields "", which takes the light branch.
		SharedPreferences sp  = getSharedPreferences("night", MODE_PRIVATE);
		String day = sp.getString("day", "");
		if (day.equals("1")) {
			findViewById(R.id.update_screen).setBackgroundColor(Color.DKGRAY);
			edit.setTextColor(Color.LTGRAY);
		}else{
			findViewById(R.id.update_screen).setBackgroundColor(Color.WHITE);
			edit.setTextColor(Color.BLACK);
		}
	}
	public void initView(){
		back = (ImageView)findViewById(R.id.back_iphone);
		edit = (EditText)findViewById(R.id.iphone_get);
		yanzhengma = (Button)findViewById(R.id.get_iphone);
		Button next = (Button)findViewById(R.id.next_iphone);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					String codes = edit.getText().toString().trim();
					String code = setConvert(codes);
					get_OkHttp(code);
			}
		});
		yanzhengma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap creates a new timer; onTick shows whole seconds by integer division,
				// e.g. 45300 ms left shows "45s".
				time = new TimeCount(60000,1000);
				time.start();
				String iphone = sp.getString("iphone", "");
				String phone = setConvert(iphone);
				okHttp(phone);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Percent-escapes '/', '+' and '=' in the result so it stays one literal query value;
	 * unescaped, '+' could be read as a space and '=' as a separator.
	 */
	public String setConvert(String value){
		return RsaJiami.encryptByPublic(value).replaceAll("/", "%2F")
				.replaceAll("\\+", "%2B").replaceAll("=","%3D");
	}
	//短信验证码
	public void okHttp(String code){
		StringBuffer sb = new StringBuffer("http://www.autoportal.example/appprofile.php?");
		sb.append("action=SendCodess");
		sb.append("&mobile=");
		sb.append(code);
		HttpManager.getAsyn(sb.toString() + Http.url(this), new HttpManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(IphoneActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
				// cancel only stops the ticks without calling onFinish, so onFinish is called by
				// hand to restore the resend label, red colour and clickable button.
				time.cancel();//未发出验证码，停止倒计时，恢复按钮
				time.onFinish();
			}
			@Override
			public void onResponse(String response) throws JSONException {
				Gson gson = new Gson();
				MyCode json = gson.fromJson(response, MyCode.class);
				// Codes "0", "1" and "-1" each show the server message; "1" also rewrites the
				// field with its trimmed text, and any other code is ignored.
				if (json.getCode().equals("0")) {
					Toast.makeText(IphoneActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("1")) {
					Toast.makeText(IphoneActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
					edit.setText(edit.getText().toString().trim());
				}else if (json.getCode().equals("-1")) {
					Toast.makeText(IphoneActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();

				}
			}
		});
	}
	public void get_OkHttp(String code){
		StringBuffer sb = new StringBuffer("http://www.autoportal.example/appprofile.php?");
		sb.append("action=CheckCode");
		sb.append("&code=");
		sb.append(code);
		HttpManager.getAsyn(sb.toString() + Http.url(this), new HttpManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(IphoneActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) throws JSONException {
				Gson gson = new Gson();
				MyCode json = gson.fromJson(response, MyCode.class);
				// This screen is not finished, so back from GetCodeActivity returns here; any code
				// other than "1" or "-1" does nothing.
				if (json.getCode().equals("1")) {
					startActivity(new Intent(IphoneActivity.this,GetCodeActivity.class));
				}else if (json.getCode().equals("-1")) {
					Toast.makeText(IphoneActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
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
			yanzhengma.setText("重新发送");
			yanzhengma.setBackgroundColor(Color.RED);
			yanzhengma.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Locks the button on every tick until onFinish makes it clickable again.
			yanzhengma.setClickable(false);
			yanzhengma.setBackgroundColor(Color.LTGRAY);
			yanzhengma.setText(millisUntilFinished / 1000 + "s");
		}
	}

}
