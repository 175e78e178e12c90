/*
 * Last step of registration: reads a user name and password, passes each through
 * RsaJiami.encryptByPublic and posts them as "username" and "password" form parameters to the
 * regis action. A reply code of "2" closes this screen and opens LoginActivity, while the other
 * listed codes show the server message. The activity registers itself with MyApplication so it can
 * be closed together with the others, and the "night" preferences choose dark or light colours.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class LastRegistActivity extends Activity implements OnClickListener{
	private EditText name;
	private EditText password;
	private Button button;
	private ImageView back;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LastRegistActivity"); 
		MobclickAgent.onResume(this);		}
		@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LastRegistActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.regist_last);
		// Lets MyApplication.closeAllActivity, which LoginActivity calls on a double back press,
		// close this screen too.
		MyApplication.getInstance().addActivity(this);

		back = (ImageView)findViewById(R.id.regist_back);
		name = (EditText)findViewById(R.id.text_regist);
		password = (EditText)findViewById(R.id.last_mima);
		button = (Button)findViewById(R.id.last_regist);
		back.setOnClickListener(this);
		button.setOnClickListener(this);
		SharedPreferences sp  = getSharedPreferences("night", MODE_PRIVATE);
		String day = sp.getString("day", "");
		// Any "day" value other than "1", including the empty default, gives the light theme.
		if (day.equals("1")) {
			findViewById(R.id.last_screen).setBackgroundColor(Color.DKGRAY);
			((TextView)findViewById(R.id.last_name)).setTextColor(Color.LTGRAY);
			((TextView)findViewById(R.id.last_pwd)).setTextColor(Color.LTGRAY);
			name.setTextColor(Color.LTGRAY);
			password.setTextColor(Color.LTGRAY);
		}else{
			findViewById(R.id.last_screen).setBackgroundColor(Color.WHITE);
			((TextView)findViewById(R.id.last_name)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.last_pwd)).setTextColor(Color.BLACK);
			name.setTextColor(Color.BLACK);
			password.setTextColor(Color.BLACK);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back:
			finish();
			break;
		case R.id.last_regist:
			
		String username = name.getText().toString().trim();
		String userpassword = password.getText().toString().trim();
		
		// Unlike the GET screens, the results are not percent-escaped because they travel as POST
		// parameters rather than in the URL; empty fields are passed through and sent as they are.
		String name_jiami = RsaJiami.encryptByPublic(username);
		String password_jiami = RsaJiami.encryptByPublic(userpassword);
		
		okHttp(name_jiami,password_jiami);
			
		// The registration case has no break and falls into default, which only breaks.
		default:
			break;
		}
		
	}
	public void okHttp(String name,String password){
		String url = Http.url(this);
		StringBuffer sb = new StringBuffer("http://www.autoportal.example/apps.php?");
		sb.append("action=regis");
		// The result of Http.url is appended straight after action=regis with no separator of its
		// own.
		sb.append(url);
		HttpManager.postAsyn(sb.toString(), new HttpManager.ResultCallback<String>() {
			// Left empty, so a network failure gives the user no feedback.
			@Override
			public void onError(Request request, Exception e) {
				
			}
			@Override
			public void onResponse(String response) throws JSONException {
				Gson gson = new Gson();
				MyCode json = gson.fromJson(response, MyCode.class);
				System.out.println(json.toString());
				if (json.getCode().equals("0")) {
					Toast.makeText(LastRegistActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("1")) {
					Toast.makeText(LastRegistActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("2")) {
					// finish comes first so back from the login screen does not return to this
					// form; codes not listed here are ignored.
					finish();
					startActivity(new Intent(LastRegistActivity.this,LoginActivity.class));
				}else if (json.getCode().equals("3")) {
					Toast.makeText(LastRegistActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("-4")) {
					Toast.makeText(LastRegistActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("-1")) {
					Toast.makeText(LastRegistActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if(json.getCode().equals("00")){
					Toast.makeText(LastRegistActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new HttpManager.Param("username", name),new HttpManager.Param("password", password));
	}
}
