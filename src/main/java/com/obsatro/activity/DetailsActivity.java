/*
 * Shows one article in a WebView from the article id, channel id and title passed in the starting
 * Intent, and handles four toolbar buttons: back, comments, share and collect. The address built
 * in onCreate is kept in link and reused as the shared text. Collecting encrypts the stored login
 * name and the article id with setConvert, sends them through HttpManager and shows the server's
 * message as a toast. dialog holds the share sheet so its item click can dismiss it.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.adapter.ShareGridAdapter;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCode;
import com.obsatro.model.SharerecommendVo;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 文章详情
 */
public class DetailsActivity extends Activity implements OnClickListener {
	// 文章ID与频道
	private String aid;
	/**
	 * Channel id: it chooses the details address in onCreate and is forwarded to the comment
	 * screen.
	 */
	private String cid;
	private String title;
	// 文章链接(分享用)
	private String link;
	/**
	 * Assigned in showShare before show, so the grid's item listener, which can only fire once the
	 * sheet is visible, always finds it set.
	 */
	private Dialog dialog;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DetailsActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_activity);
		MyApplication.getInstance().addActivity(this); // 添加该Activity到列表
		aid = getIntent().getStringExtra("aid");
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");

		((TextView) findViewById(R.id.details_title)).setText(title);
		findViewById(R.id.details_back).setOnClickListener(this);
		findViewById(R.id.details_share).setOnClickListener(this);
		findViewById(R.id.details_collect).setOnClickListener(this);
		findViewById(R.id.details_comment).setOnClickListener(this);

		// 视频频道(cid为9)用视频详情地址
		link = ("9".equals(cid) ? Http.VIDEO_URL : Http.URL) + "&aid=" + aid;
		WebView web = (WebView) findViewById(R.id.details_web);
		web.setWebViewClient(new WebViewClient()); // 链接在本页打开
		// Http.url(this) is appended only to the loaded address, not to link, so the shared text
		// carries just the base address with its aid.
		web.loadUrl(link + Http.url(this));

		// day为1代表夜间模式
		SharedPreferences sp2 = getSharedPreferences("night", MODE_PRIVATE);
		// Night mode also paints the WebView itself dark; in day mode the WebView keeps its own
		// default background.
		if (sp2.getString("day", "").equals("1")) {
			findViewById(R.id.details_screen).setBackgroundColor(Color.DKGRAY);
			web.setBackgroundColor(Color.DKGRAY);
		} else {
			findViewById(R.id.details_screen).setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void onClick(View v) {
		// Routes by view id; all four toolbar views share this listener, set in onCreate.
		switch (v.getId()) {
		case R.id.details_back:
			finish();
			break;
		case R.id.details_comment:
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("article_id", aid);
			intent.putExtra("cid", cid);
			startActivity(intent);
			break;
		case R.id.details_share:
			showShare();
			break;
		case R.id.details_collect:
			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
			// The name comes from the "login" preferences and is "" when nobody has logged in;
			// both values are encrypted and escaped before they join the query string.
			collect(setConvert(sp.getString("name", "")), setConvert(aid));
			break;
		}
	}

	/**
	 * 分享弹框:选中后交给系统分享
	 */
	private void showShare() {
		// Four entries, one per grid column; the tapped position is not read, so every choice
		// opens the same system chooser.
		List<SharerecommendVo> list = new ArrayList<SharerecommendVo>();
		list.add(new SharerecommendVo(R.drawable.share_wechat, "微信"));
		list.add(new SharerecommendVo(R.drawable.share_moments, "朋友圈"));
		list.add(new SharerecommendVo(R.drawable.share_qq, "QQ"));
		list.add(new SharerecommendVo(R.drawable.share_weibo, "微博"));
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setBackgroundColor(Color.WHITE);
		grid.setAdapter(new ShareGridAdapter(this, list));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The sheet is closed first so it does not stay on screen behind the chooser.
				dialog.dismiss();
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, title);
				// Example: title "A" and link "L" give the text "A L".
				send.putExtra(Intent.EXTRA_TEXT, title + " " + link);
				startActivity(Intent.createChooser(send, "分享"));
			}
		});
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.setContentView(grid);
		// Bottom gravity with full width and wrapped height makes the dialog sit as a sheet along
		// the screen's lower edge.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * 收藏文章
	 */
	public void collect(String name, String id) {
		// The query is COLLECT_LIEBIAO, then "action=add&userName=" with the encrypted name,
		// "&aid=" with the encrypted id, then Http.url.
		HttpManager.getAsyn(Http.COLLECT_LIEBIAO + "action=add&userName="
				+ name + "&aid=" + id + Http.url(this),
				new HttpManager.ResultCallback<String>() {

					// Failed calls, non-2xx replies and exceptions thrown by onResponse all end
					// here and are dropped, so the user gets no toast.
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						// A body that Gson cannot parse throws here; HttpManager catches that and
						// calls onError instead.
						MyCode json = new Gson().fromJson(response, MyCode.class);
						// 1收藏成功,-11未登录:都显示服务器消息
						Toast.makeText(DetailsActivity.this, json.getMes(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 字符进行RSA加密与URL转码
	 */
	private String setConvert(String value) {
		// Base64 output can contain '/', '+' and '=', which would be misread in a query string, so
		// each is percent-escaped; '+' is escaped as "\\+" because replaceAll takes a regular
		// expression. Example: "a+b/c=" becomes "a%2Bb%2Fc%3D".
		return RsaJiami.encryptByPublic(value).replaceAll("/", "%2F").replaceAll("\\+", "%2B")
				.replaceAll("=", "%3D");
	}
}
