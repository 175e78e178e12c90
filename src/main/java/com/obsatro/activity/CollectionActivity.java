/*
 * Shows the signed-in user's saved articles in a pull-to-refresh list and opens one in
 * DetailsActivity when tapped. onCreate reads the stored login name and requests page 1. Each
 * reply is parsed and its items are appended to the shared datas list, which the single adapter
 * displays. Refresh clears datas and resets count to 1, while load-more raises count and asks for
 * the next page. Both wait 3000 ms through a Handler before calling okHttp and then onLoad.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.adapter.MyCollectAdapter;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCode;
import com.obsatro.model.MyCollect;
import com.obsatro.model.MyType;
import com.obsatro.view.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 我的收藏
 */
public class CollectionActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Its header row sits before the data rows, which is why item clicks subtract one from
	 * position.
	 */
	private XListView xLv;
	private SharedPreferences sp2;
	// 返回收藏类的集合
	private List<MyType> datas = new ArrayList<MyType>();
	// 设置适配器
	private MyCollectAdapter adapter;
	/**
	 * Last page requested. onRefresh resets it to 1 and onLoadMore raises it before each request.
	 */
	private int count = 1;
	/**
	 * Plain login name read once in onCreate; it is encrypted again on every request.
	 */
	private String username;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CollectionActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectionActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_activity);
		MyApplication.getInstance().addActivity(this); // 添加该Activity到列表
		/** 初始化控件 **/
		xLv = (XListView) findViewById(R.id.xLv_collect);
		ImageView back = (ImageView) findViewById(R.id.collect_back);
		/** 设置刷新,加载更多 **/
		xLv.setPullLoadEnable(true);
		xLv.setPullRefreshEnable(true);
		xLv.setXListViewListener(this);

		// The "login" preferences are read only for "name"; sp2 stays a field because okHttp's
		// callback checks night mode again.
		SharedPreferences sp = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		// 获取配置夜间与白天模式的SharedPreferences
		sp2 = getSharedPreferences("night", Activity.MODE_PRIVATE);
		// 如果获取白天与夜间SharedPreferences里的day值为1 , 则代表夜间模式
		if (sp2.getString("day", "").equals("1")) {
			findViewById(R.id.collect_screen).setBackgroundColor(
					Color.DKGRAY); // 夜间模式
		} else {
			findViewById(R.id.collect_screen).setBackgroundColor(Color.WHITE);
		}
		username = sp.getString("name", "");
		// setConvert RSA-encrypts the name and escapes /, + and = so it fits in the query string.
		// The page number is sent as plain text.
		okHttp(setConvert(username), "1");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CollectionActivity.this.finish();
			}
		});
	}

	/**
	 * GET用户名访问收藏
	 */
	public void okHttp(String name, String page) {
		StringBuffer sb = new StringBuffer(
				"http://www.autoreview.example/appcollect.php?");
		sb.append("userName=");
		sb.append(name);
		sb.append("&page=");
		sb.append(page);
		// Http.url adds its query suffix after the built string. onError only shows a toast, so
		// datas and count stay as they were.
		HttpManager.getAsyn(
				sb.toString() + Http.url(CollectionActivity.this),
				new HttpManager.ResultCallback<String>() {
					private Gson gson;

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(CollectionActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						// 调用GSON框架,解析Json
						gson = new Gson();
						// 将Json数据解析成MyCode对象类
						MyCode json = gson.fromJson(response, MyCode.class);
						// The reply is parsed twice, first as MyCode to read code and then as
						// MyCollect for the items. Only code "1" changes datas; -11 to -14 show
						// the server's message, and any other code shows nothing.
						if (json.getCode().equals("1")) {
							// 将JSon数据解析成MyCollect类
							MyCollect collect = gson.fromJson(response,
									MyCollect.class);
							// 将解析的数据传入集合里返回一个值
							List<MyType> list = collect.getType();
							// 调用addAll方法
							datas.addAll(list);
							// The adapter is created on the first successful reply and reused
							// afterwards. It receives the same datas list, which the response
							// handler keeps appending to.
							if (adapter == null) {
								// 设置适配器
								adapter = new MyCollectAdapter(
										CollectionActivity.this, datas);
								// 加载收藏数据
								xLv.setAdapter(adapter);
							} else {
								adapter.upData(datas);
							}
						}
						// 其他返回码显示服务器消息
						else if (json.getCode().equals("-11")) {
							Toast.makeText(CollectionActivity.this,
									json.getMes(), Toast.LENGTH_SHORT).show();
						}
						else if (json.getCode().equals("-12")) {
							Toast.makeText(CollectionActivity.this,
									json.getMes(), Toast.LENGTH_SHORT).show();
						} else if (json.getCode().equals("-13")) {
							Toast.makeText(CollectionActivity.this,
									json.getMes(), Toast.LENGTH_SHORT).show();
						} else if (json.getCode().equals("-14")) {
							Toast.makeText(CollectionActivity.this,
									json.getMes(), Toast.LENGTH_SHORT).show();
						}
						// 设置监听,跳转详情页面
						xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// A new click listener replaces the old one on every reply.
								// Position 1 maps to datas[0], so a reply with no items leaves no
								// row to index.
								Intent intent = new Intent(
										CollectionActivity.this,
										DetailsActivity.class);
								// 传值
								intent.putExtra("aid", datas.get(position - 1)
										.getId());
								intent.putExtra("cid",
										datas.get(position - 1).getType_id());
								intent.putExtra("title", datas.get(position - 1)
										.getTitle());
								intent.putExtra("url", datas.get(position - 1)
										.getPic());

								startActivity(intent); // 跳转到详情页面
							}
						});
						// 如果获取白天与夜间SharedPreferences里的day值为1 , 则代表夜间模式
						if (sp2.getString("day", "").equals("1")) {
							// The background is reapplied after each reply, and
							// notifyDataSetChanged redraws rows the adapter may style for the
							// mode.
							findViewById(R.id.collect_screen)
									.setBackgroundColor(Color.DKGRAY); // 夜间模式
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							findViewById(R.id.collect_screen)
									.setBackgroundColor(Color.WHITE);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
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
	 * 实现下拉刷新
	 */
	@Override
	public void onRefresh() {
		// postDelayed on a Handler made on the UI thread runs this body there after 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing before the request makes page 1 replace the list rather than append to
				// it.
				datas.clear();
				count = 1;
				okHttp(setConvert(username), "1");
				// onLoad runs right after okHttp queues the request, so the indicators stop before
				// the reply arrives.
				onLoad();
			}
		}, 3000);
	}

	/**
	 * 实现上拉加载
	 */
	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// count starts at 1, so the first load-more sends page=2 and the next sends
				// page=3.
				count = count + 1;
				okHttp(setConvert(username), count + "");
				onLoad();
			}
		}, 3000);
	}

	/**
	 * 结束动作
	 */
	public void onLoad() {
		// Both indicators are stopped whichever action started, so one method serves refresh and
		// load-more.
		xLv.stopRefresh();
		xLv.stopLoadMore();
		// SimpleDateFormat（String pattern）构造一个
		// 使用给定模式和默认日期格式符号对象的 SimpleDateFormat。
		// >>>HH是24小时，hh是12小时(一天24小时)
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// System.currentTimeMillis()是以毫秒为单位的当前时间
		// 所以先将毫秒转化为date类型，然后通过相应的日期格式获取时间的格式的String类型数据
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		// The text is local time in the "yyyy-MM-dd HH:mm:ss" pattern, where HH is the 24-hour
		// clock.
		xLv.setRefreshTime(nowTime);
	}

}
