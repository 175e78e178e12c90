/*
 * Searches a remote list by a text and shows the results in a list that loads more rows when
 * pulled. The text comes first from the launching intent, then from each edit of the search box,
 * and okHttp sends it with both keywords and page number passed through setConvert. Responses fill
 * the shared datas list, which the adapter displays and the item click handler reads to open
 * DetailsActivity. The field count holds the page of the last load-more request: onLoadMore raises
 * it, a failed load more lowers it, and each new text resets it to 1.
 */
package com.obsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsatro.adapter.MyCollectAdapter;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyType;
import com.obsatro.view.XListView;
import com.obsatro.view.XListView.IXListViewListener;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ContentActivity extends Activity implements OnClickListener,IXListViewListener {

	private EditText content;
	private TextView th;
	private ImageView back;
	private ImageView delete;
	private XListView xLv;
	private MyCollectAdapter adapter;
	private String str;
	private List<MyType> datas = new ArrayList<MyType>();
	private String edit;
	/**
	 * Page number of the last request; 1 is the first page, which is sent with an empty k rather
	 * than a number.
	 */
	private int count = 1;
	public void onResume() {
	    super.onResume();
	    // Page timing is reported to Umeng analytics between onResume and onPause under the same
	    // page name, so both names must match.
	    MobclickAgent.onPageStart("ContentActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("ContentActivity"); 
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		str = getIntent().getStringExtra("content");
		// xLv is found before initView sends the first request, whose response sets its visibility
		// and adapter.
		setXListView();
		initView();
		SharedPreferences preferences = getSharedPreferences("night",
				Activity.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
	    String name = preferences.getString("day", "");
		// A stored value of "1" under the key "day" gives this screen a dark grey background and
		// light text; any other value keeps black text.
		if (name.equals("1")) {
			findViewById(R.id.content_screen).setBackgroundColor(Color.DKGRAY);
			th.setTextColor(Color.LTGRAY);
			
		} else {
			th.setTextColor(Color.BLACK);
		}
	}

	public void initView() {
		th = (TextView) findViewById(R.id.content_th);
		delete = (ImageView) findViewById(R.id.delete_content);
		content = (EditText) findViewById(R.id.search_title);
		back = (ImageView) findViewById(R.id.content_back);
		// The text is set before the watcher is added, so this does not trigger a request of its
		// own; the call below fetches the first page for the intent text.
		content.setText(str);
		delete.setVisibility(View.VISIBLE);
		okHttp(setConvert(str), "");
		Editable b = content.getText();
		// Puts the cursor at the end of the text, so the delete button clears all of it.
		content.setSelection(b.length());
		delete.setOnClickListener(this);
		back.setOnClickListener(this);

		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				edit = content.getText().toString().trim();
			    // A new query starts again from page 1; its first page replaces the earlier rows
			    // when it arrives, so rows of different texts are not mixed.
			    ContentActivity.this.count = 1;
			    okHttp(setConvert(edit), "");

			    if (!edit.equals("")) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.INVISIBLE);
			}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * Sends one search request; an empty k asks for a first page that replaces datas, any other k
	 * asks for a further page to append. Both values go into the URL as given, so callers pass
	 * them through setConvert first, and the string from Http.url(this) is added after them.
	 */
	public void okHttp(String keywords,String k) {
		StringBuffer sb = new StringBuffer("http://www.autonews.example/apps.php?");
		sb.append("action=searchlist");
		sb.append("&keywords=");
		sb.append(keywords);
		sb.append("&k=");
		sb.append(k);
		HttpManager.getAsyn(sb.toString()+Http.url(this),
				new HttpManager.ResultCallback<String>() {

					@Override
					public void onResponse(String response) throws JSONException {
						// A response containing "code" is treated as having no result list: for a
						// new query the hint text is shown instead of the list; past the last page
						// of load more the list stays. Nothing is parsed.
						if (response.contains("code")) {
							if (adapter == null || k.equals("")) {
								th.setVisibility(View.VISIBLE);
								xLv.setVisibility(View.GONE);
							} else {
								return;
							}
						} else {
							th.setVisibility(View.GONE);
							xLv.setVisibility(View.VISIBLE);
							Gson gson = new Gson();
							List<MyType> data = gson
									.fromJson(
											response,
											new TypeToken<List<MyType>>() {
											}.getType());
							// A first page replaces the earlier rows; load-more pages are appended,
							// so they accumulate after the earlier ones.
							if (k.equals("")) {
								datas.clear();
							}
							datas.addAll(data);
							if (adapter == null) {
								adapter = new MyCollectAdapter(
										ContentActivity.this, datas);
								xLv.setAdapter(adapter);
							} else {
								adapter.upData(datas);
							}
						}
						// Set again on each handled response; it reads datas at click time, so it
						// sees rows added later. Position is offset by one, so position 1 opens
						// datas index 0.
						xLv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Intent intent = new Intent(ContentActivity.this, DetailsActivity.class);
								intent.putExtra("aid", datas.get(position-1).getId());
								intent.putExtra("cid", datas.get(position-1).getType_id());
								intent.putExtra("url", datas.get(position-1).getPic());
								intent.putExtra("title", datas.get(position-1).getTitle());
								startActivity(intent);
							}
						});
					}

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(ContentActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
						// a failed load more asks for the same page again next time
						if (!k.equals("")) {
							count--;
						}
					}
				});
	}
	/**
	 * Runs the value through RsaJiami.encryptByPublic, then percent-escapes '/', '+' and '=' so
	 * the result fits in a URL query; for example "ab+/c=" becomes "ab%2B%2Fc%3D".
	 */
	public String setConvert(String value) {
		return RsaJiami.encryptByPublic(value).replaceAll("/", "%2F").replaceAll("\\+", "%2B").replaceAll("=", "%3D");
	}
	public void setXListView() {
		xLv = (XListView) findViewById(R.id.xListView_search);
		// Only loading more is enabled; onRefresh stays empty because pull-to-refresh is off.
		xLv.setPullLoadEnable(true);
		xLv.setPullRefreshEnable(false);
		xLv.setXListViewListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deleting the text fires the watcher, which already sends a query for what is left; the
		// hint is then shown and the list hidden, though a later response may show the list again.
		case R.id.delete_content:
			// 获取编辑框 光标所在位置
			int index = content.getSelectionStart();
			Editable editable = content.getText();
			// 将光标由位置0 ，开始删除
			editable.delete(0, index);
			th.setVisibility(View.VISIBLE);
			xLv.setVisibility(View.GONE);
			break;
		case R.id.content_back:
			finish();
			break;
		default:
			break;

		}

	}

	@Override
	public void onRefresh() {
	}

	@Override

	public void onLoadMore() {
		// The next page is requested 3000 ms after the load-more gesture.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// count starts at 1, so the first load-more asks for page 2 of the text in the box;
				// the page number is encrypted the same way as the keywords.
				count++;
				okHttp(setConvert(content.getText().toString().trim()), setConvert(String.valueOf(count)));
				// The footer is stopped as soon as the request is sent, not when its response
				// arrives.
				onLoad();
			}
		}, 3000);

	}

	/**
	 * Ends the list's refresh and load-more states and shows the current local time as
	 * year-month-day hours:minutes:seconds.
	 */
	public void onLoad() {
		xLv.stopRefresh();
		xLv.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		xLv.setRefreshTime(nowTime);

	}
}
