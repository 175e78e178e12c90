/*
 * Feedback form that sends the user's text and contact details together with the stored
 * credentials. On send it builds a name, password, content and user_contact query string in plain
 * text. It then passes the whole string once through setConvert and sends it as the single parse
 * parameter in a GET to appadvice.php. The credentials come from the "usernames" and
 * "userpasswords" keys that LoginActivity saves. Reply code "1" shows a fixed success text and
 * closes the screen, while the other listed codes show the server message.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class OpinionActivity extends Activity implements OnClickListener {
	private ImageView back;
	private TextView send;
	private EditText opinion;
	private EditText contact;
	private String content;
	private String name;
	private String password;
	
	/**
	 * Name of the one query parameter that carries the whole converted payload.
	 */
	private static String PARSE = "parse=";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OpinionActivity"); 
		MobclickAgent.onResume(this);		}
		@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OpinionActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.opinion);
		initView();
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		// Both fall back to "" when nothing is stored and are then sent empty.
		name = sp.getString("usernames", "");
		password = sp.getString("userpasswords", "");
		SharedPreferences sp2  = getSharedPreferences("night", MODE_PRIVATE);
		String day = sp2.getString("day", "");
		if (day.equals("1")) {
			findViewById(R.id.opinion_screen).setBackgroundColor(Color.DKGRAY);
			((TextView)findViewById(R.id.opinion_text)).setTextColor(Color.LTGRAY);
		}else{
			findViewById(R.id.opinion_screen).setBackgroundColor(Color.WHITE);
			((TextView)findViewById(R.id.opinion_text)).setTextColor(Color.BLACK);
		}

	}
	public void initView(){
		back = (ImageView)findViewById(R.id.opinion_back);
		send = (TextView)findViewById(R.id.send_opinion);
		opinion = (EditText)findViewById(R.id.opinion);
		contact = (EditText)findViewById(R.id.contact);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_back:
			finish();
			break;
		case R.id.send_opinion:
			content = opinion.getText().toString().trim();
			String contacts = contact.getText().toString().trim();
			StringBuffer sb = new StringBuffer();
			sb.append("name=");
			sb.append(name);
			sb.append("&password=");
			sb.append(password);
			sb.append("&content=");
			sb.append(content);
			sb.append("&user_contact=");
			sb.append(contacts);
			// The check runs after the string is built; empty content stops here with a hint and
			// nothing is sent, while an empty contact is allowed.
			if (content.equals("")) {
				Toast.makeText(OpinionActivity.this, "请输入反馈信息", Toast.LENGTH_SHORT).show();
				break;
			}
			// The inner '&' and '=' go into setConvert as part of one value, and escaping its
			// result keeps it a single query value.
			String con = setConvert(sb.toString());
			okHttp(con);
			break;

		default:
			break;
		}
	}
	public String setConvert(String value){
		return RsaJiami.encryptByPublic(value).replaceAll("/", "%2F")
				.replaceAll("\\+", "%2B").replaceAll("=", "%3D");
	}
	public void okHttp(String encrypted){
		String url = Http.url(this);
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.autoportal.example/appadvice.php?");
		sb.append(PARSE);
		sb.append(encrypted);
		// The result of Http.url follows the payload directly.
		sb.append(url);
		HttpManager.getAsyn(sb.toString(), new HttpManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(OpinionActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(String response) throws JSONException {
				// Prints the raw reply before parsing.
				System.out.println(response);
				Gson gson = new Gson();
				MyCode json = gson.fromJson(response, MyCode.class);
				if (json.getCode().equals("0")) {
					Toast.makeText(OpinionActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("1")) {
					// Unlike the other codes, success ignores the server message.
					Toast.makeText(OpinionActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					finish();
				}else if (json.getCode().equals("-1")) {
					Toast.makeText(OpinionActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("-2")) {
					Toast.makeText(OpinionActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}else if (json.getCode().equals("2")) {
					Toast.makeText(OpinionActivity.this, json.getMes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
