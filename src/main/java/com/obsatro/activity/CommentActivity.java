/*
 * Lists comments on one article and lets the signed-in user post a new one. Intent extras supply
 * the article id, cid and title; the "login" preferences supply a name and password. Every request
 * encrypts its arguments with RsaJiami and sends type_id "2" when cid is "9" or "2", and "1"
 * otherwise. Page results from ok_Http are appended to lists, which one CommentAdapter shows.
 * Refresh and a successful post clear lists and reload the first page, while load-more asks for
 * page count + 1. Refresh and load-more run after a 3000 ms delay and then call onLoad.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.adapter.CommentAdapter;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.Comment;
import com.obsatro.model.MyCode;
import com.obsatro.model.MyComment;
import com.obsatro.view.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 评论
 */
public class CommentActivity extends Activity implements XListView.IXListViewListener {
	// 参数文章ID
	private String aid;
	/**
	 * Only read to choose type_id. A null extra would throw at the first equals call in initView.
	 */
	private String cid;
	// 评论框
	private EditText comment;
	// 登录信息
	private SharedPreferences sp;
	// 用户名
	private String name;
	// 密码
	private String password;
	/**
	 * Set up by setXListView, which onCreate calls before initView starts the first load.
	 */
	private XListView xLv;
	// 返回评论类数据模型集合
	private List<Comment> list = new ArrayList<Comment>();
	/**
	 * Accumulates every page shown. list holds only the latest reply's items before they are
	 * appended here.
	 */
	private List<Comment> lists = new ArrayList<Comment>();
	// 无评论图片
	private ImageView no;
	// 评论适配器
	private CommentAdapter adapter;
	/**
	 * Page counter for load-more. The first page is requested with an empty k instead of a number.
	 */
	private int count = 1;
	private String title;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommentActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);

		// The title only labels the header TextView.
		title = getIntent().getStringExtra("title");
		sp = this.getSharedPreferences("login", MODE_PRIVATE);

		aid = getIntent().getStringExtra("article_id");
		cid = getIntent().getStringExtra("cid");
		// These keys differ from the "name" key CollectionActivity reads from the same
		// preferences.
		name = sp.getString("usernames", "");
		password = sp.getString("userpasswords", "");
		setXListView(); // 加载XListView
		initView();
	}

	/**
	 * 字符进行RSA加密与URL转码
	 */
	private String setConvert(String value) {
		// 对变量进行RSA公钥加密
		return RsaJiami.encryptByPublic(value)
				// 对加密的字符进行URL转码
				.replaceAll("/", "%2F").replaceAll("\\+", "%2B")
				.replaceAll("=", "%3D");

	}

	/**
	 * 初始化
	 */
	public void initView() {

		// 标题
		TextView tv = (TextView) findViewById(R.id.comment_tv);
		tv.setText(title);
		// 无评论图片
		no = (ImageView) findViewById(R.id.comment_img);
		// 发送按钮
		Button send = (Button) findViewById(R.id.send_comment);
		// 返回按钮
		ImageView back = (ImageView) findViewById(R.id.comment_back);
		// 评论框
		comment = (EditText) findViewById(R.id.comment_id);

		// 监听评论
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取用户输入的数据
				String send = comment.getText().toString().trim();
				// The box is cleared at once, and onError puts the text back if the post fails.
				comment.getText().clear();
				// type_id and aid are only RSA-encrypted here, not passed through setConvert,
				// because they go in the POST body rather than the URL.
				if (cid.equals("9") || cid.equals("2")) {
					send_okHttp(RsaJiami.encryptByPublic("2"),
							RsaJiami.encryptByPublic(aid), send);
				} else {
					send_okHttp(RsaJiami.encryptByPublic("1"),
							RsaJiami.encryptByPublic(aid), send);
				}
			}
		});
		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();

			}
		});
		// First page load with empty k and state. The same call is repeated after a post and on
		// refresh.
		if (cid.equals("9") || cid.equals("2")) {
			ok_Http(setConvert(""), setConvert(name),
					setConvert(password), setConvert("2"), setConvert(aid),
					setConvert(""));
		} else {
			ok_Http(setConvert(""), setConvert(name),
					setConvert(password), setConvert("1"), setConvert(aid),
					setConvert(""));

		}
	}

	/**
	 * POST访问数据
	 */
	public void send_okHttp(String type_id, String article_id, String content) {

		// Name and password go in the query string through setConvert, while type_id, article_id
		// and content are form parameters. Content is sent as typed, without encryption.
		HttpManager
				.postAsyn(
						"http://www.autoreview.example/apps.php?action=SubmitReview&name="
								+ setConvert(name) + "&password="
								+ setConvert(password)
								+ Http.url(CommentActivity.this),
						new HttpManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								Toast.makeText(CommentActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
								// content is captured by the callback, so the user's draft
								// reappears in the box.
								comment.setText(content);
							}

							@Override
							public void onResponse(String response)
									throws JSONException {

								// Codes: 0 needs login, 1 posted, 2 failed, -1 empty input. Any
								// other code is ignored.
								Gson gson = new Gson();
								// 通过json数据解析,返回MyCode对象
								MyCode code = gson.fromJson(response,
										MyCode.class);
								// 如果code为0;未登录
								if (code.getCode().equals("0")) {
									Toast.makeText(CommentActivity.this,
											"请先登录", Toast.LENGTH_SHORT).show();
									// code为1;评论成功
								} else if (code.getCode().equals("1")) {
									// Emptying lists before reloading page one makes the new
									// comment appear without duplicating rows. count is not reset
									// here.
									lists.clear();
									if (cid.equals("9") || cid.equals("2")) {
										ok_Http(setConvert(""),
												setConvert(name),
												setConvert(password),
												setConvert("2"),
												setConvert(aid),
												setConvert(""));
									} else {
										ok_Http(setConvert(""),
												setConvert(name),
												setConvert(password),
												setConvert("1"),
												setConvert(aid),
												setConvert(""));

									}
									// code为2,评论失败
								} else if (code.getCode().equals("2")) {
									Toast.makeText(CommentActivity.this,
											"评论失败!", Toast.LENGTH_SHORT).show();
									// code为-1;输入为空
								} else if (code.getCode().equals("-1")) {
									Toast.makeText(CommentActivity.this,
											"请输入评论", Toast.LENGTH_SHORT).show();
								}
							}
						}, new HttpManager.Param("type_id", type_id),
						new HttpManager.Param("article_id", article_id),
						new HttpManager.Param("content", content));

	}

	/**
	 * 评论展示
	 */
	public void ok_Http(String k, String name, String password,
			String type_id, String article_id, String state) {
		// Every argument is expected already encrypted and escaped, and each is appended without
		// further encoding.
		StringBuffer sb = new StringBuffer(
				"http://www.autoreview.example/apps.php?action=reciew");
		sb.append("&k=");
		sb.append(k);
		sb.append("&name=");
		sb.append(name);
		sb.append("&password=");
		sb.append(password);
		sb.append("&type_id=");
		sb.append(type_id);
		sb.append("&article_id=");
		sb.append(article_id);
		sb.append("&state=");
		sb.append(state);

		HttpManager.getAsyn(sb.toString()
				+ Http.url(CommentActivity.this),
				new HttpManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(CommentActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						System.out.println(response);
						Gson gson = new Gson();
						MyComment json = gson.fromJson(response,
								MyComment.class);
						// Code "1" shows the list and hides the no-comment image. Any other code
						// means no data.
						if (json.getCode().equals("1")) {
							no.setVisibility(View.GONE);
							xLv.setVisibility(View.VISIBLE);
							// Items are appended rather than replacing lists, so the pages add up
							// until a refresh or a post clears it.
							list = json.getList();
							lists.addAll(list);
							if (adapter == null) {
								adapter = new CommentAdapter(
										CommentActivity.this, lists);
								xLv.setAdapter(adapter);
							} else {
								adapter.upDate(lists);
							}

						} else {
							// An empty first load shows the image, but a later empty page only
							// toasts. Once the adapter exists, the image stays hidden even after
							// lists is cleared.
							if (adapter == null) {
								xLv.setVisibility(View.GONE);
								no.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(getApplicationContext(),
										"没有更多评论", Toast.LENGTH_SHORT).show();
							}

						}

					}
				});
	}

	/**
	 * 加载xListView
	 */
	public void setXListView() {
		// The activity is its own listener, so pulls call onRefresh and onLoadMore below.
		xLv = (XListView) findViewById(R.id.xLv_comment);
		xLv.setPullLoadEnable(true);
		xLv.setPullRefreshEnable(true);
		xLv.setXListViewListener(this);

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The body runs on the UI thread after 3000 ms. It clears lists and reloads with empty k,
		// the same as the first load.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lists.clear();
				if (cid.equals("9") || cid.equals("2")) {
					ok_Http(setConvert(""), setConvert(name),
							setConvert(password), setConvert("2"),
							setConvert(aid), setConvert(""));
				} else {
					ok_Http(setConvert(""), setConvert(name),
							setConvert(password), setConvert("1"),
							setConvert(aid), setConvert(""));

				}
				onLoad();
				// count is reset after the request, so the next load-more asks for page 2.
				count = 1;
			}
		}, 3000);

	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// From count 1 this sends k as encrypted "2", then "3" on the next pull.
				count = count + 1;
				if (cid.equals("9") || cid.equals("2")) {
					ok_Http(setConvert(count + ""), setConvert(name),
							setConvert(password), setConvert("2"),
							setConvert(aid), setConvert(""));
				} else {

					ok_Http(setConvert(count + ""), setConvert(name),
							setConvert(password), setConvert("1"),
							setConvert(aid), setConvert(""));
				}
				onLoad();

			}
		}, 3000);
	}

	/**
	 * Called right after each request is queued, it stops both indicators and shows the current
	 * time as "yyyy-MM-dd HH:mm:ss".
	 */
	public void onLoad() {
		xLv.stopRefresh();
		xLv.stopLoadMore();
		// SimpleDateFormat（String pattern）构造一个
		// 使用给定模式和默认日期格式符号对象的 SimpleDateFormat。
		// >>>HH是24小时，hh是12小时(一天24小时)
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// System.currentTimeMillis()是以毫秒为单位的当前时间,
		// 所以先将毫秒转化为date类型，然后通过相应的日期格式获取时间的格式的String类型数据
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		xLv.setRefreshTime(nowTime);
	}
}
