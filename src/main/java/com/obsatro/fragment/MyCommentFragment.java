/*
 * Shows the signed-in user's comments as a list that refreshes on pull-down and loads the next
 * page on pull-up. The "name" argument decides which of two request forms to send. Credentials
 * come from the "login" preferences, and load sends a request. Its callback parses the reply with
 * Gson, appends rows to the shared lists, then creates or refreshes the adapter that belongs to
 * that request form. Pull-down clears lists and starts again at the first page, and pull-up raises
 * count and asks for the next page, both after a fixed delay. Tapping a row opens DetailsActivity
 * with that row's fields.
 */
package com.obsatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.activity.DetailsActivity;
import com.obsatro.adapter.MyCommentAdapter;
import com.obsatro.adapter.OtherAdapter;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCommentCode;
import com.obsatro.model.MyCommentList;
import com.obsatro.view.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 我的评论内容
 * 
 */
public class MyCommentFragment extends Fragment implements XListView.IXListViewListener{
	private View view;
	private XListView xLv;
	/**
	 * Rows from every page received so far; both adapters and the click handlers read it, and only
	 * onRefresh empties it.
	 */
	private List<MyCommentList> lists=new ArrayList<MyCommentList>();
	/**
	 * Page last requested; the first request sends an empty page, so the first load-more asks for
	 * "2".
	 */
	private int count=1;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); 

	}
		@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); 
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.mycomment_fragment, null);
		SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// title must be set before load runs, since load compares it to choose the request form.
		title = getArguments().getString("name");
		setXListView();
		name = sp.getString("usernames", "");
		password = sp.getString("userpasswords", "");
		// The first page is requested with an empty page value.
		load("");
		return view;
	}
	/** 按页名请求:评论页为我的评论,回复页为回复我的 */
	private void load(String page) {
		// "评论" sends one converted query string through ok_Http; any other title goes to
		// get_okHttp, which converts each field separately and sends them as the userName,
		// password and page parameters.
		if (title.equals("评论")) {		
			ok_Http(name, password,page);
		} else {
			get_okHttp(setConvert(name), setConvert(password),setConvert(page));
		}
	}
	private String title;
	private MyCommentAdapter adapter;
	private OtherAdapter mAdapter;
	private String name;
	private String password;

	public void ok_Http(String names, String pass,String page) {
		// Credentials and page are joined into one query, passed through setConvert, and sent as
		// the single parse parameter.
		String parse = setConvert("name=" + names + "&password=" + pass
				+"&page=" + page);
		HttpManager
				.getAsyn("http://www.carnews.example/appreview.php?parse="
						+ parse + Http.url(getActivity()),
						new HttpManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(String response)
									throws JSONException {
								Gson gson = new Gson();
								MyCommentCode code = gson.fromJson(response,
										MyCommentCode.class);
								// Only a reply code of "12" appends rows; any other code leaves
								// lists and the adapter untouched.
								if (code.getCode().equals("12")) {
									List<MyCommentList> list = code.getList();
									lists.addAll(list);
									System.out.println(list.toString());
									// The adapter is built on the first reply that has rows and
									// reused after that, always with the same growing lists.
									if (adapter==null) {
										adapter = new MyCommentAdapter(
												getActivity(), lists);
										xLv.setAdapter(adapter);
									}else {
										adapter.upDate(lists);
									}
								}
								// The listener is attached on every reply, and each call replaces
								// the previous one.
								xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												getActivity(),
												DetailsActivity.class);
										// List positions run one ahead of lists indexes, so a tap
										// at position 1 reads lists.get(0); "cid" comes from
										// getType_id here, while get_okHttp reads getTypeid.
										intent.putExtra("aid", lists.get(
												position-1).getAid());
										intent.putExtra("cid", lists.get(
												position-1).getType_id());
										intent.putExtra("title", lists.get(
												position-1).getTitle());
										intent.putExtra("url", lists.get(
												position-1).getPic());
										startActivity(intent);
									}
								});

							}

						});
	}

	public void get_okHttp(String username, String pwd,String page) {
		StringBuffer sb = new StringBuffer(
				"http://www.carnews.example/appreview.php?action=backreviewlist");
		// load has already passed each value through setConvert, so values are appended as they
		// are.
		sb.append("&userName=" + username);
		sb.append("&password=" + pwd);
		sb.append("&page=" + page);
		HttpManager.getAsyn(sb.toString() + Http.url(getActivity()),
				new HttpManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						System.out.println(response);
						Gson gson = new Gson();
						MyCommentCode code = gson.fromJson(response,
								MyCommentCode.class);
						// Same rule for success as ok_Http, but here the click listener is
						// attached only when rows arrive.
						if (code.getCode().equals("12")) {
							List<MyCommentList> list = code.getList();
							lists.addAll(list);
							System.out.println(list.toString());
							if (mAdapter==null) {
								mAdapter = new OtherAdapter(
										getActivity(), lists);
								xLv.setAdapter(mAdapter);
							}else {
								mAdapter.upDate(lists);
							}
							xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(getActivity(),
											DetailsActivity.class);
									intent.putExtra("aid", lists.get(position-1)
											.getAid());
									intent.putExtra("cid", lists.get(position-1)
											.getTypeid());
									intent.putExtra("title", lists.get(position-1)
											.getTitle());
									intent.putExtra("url", lists.get(position-1)
											.getPic());
									startActivity(intent);
								}
							});
						}
					}
				});
	}
	public void setXListView() {
		xLv = (XListView) view.findViewById(R.id.xLv_mycomment);
		// Both gestures report back to this fragment through onRefresh and onLoadMore.
		xLv.setPullLoadEnable(true);
		xLv.setPullRefreshEnable(true);
		xLv.setXListViewListener(this);

	}
	@Override
	public void onRefresh() {
		// After mSecondsUtil ms this empties lists and notifies any adapter that exists, so the
		// view shows no rows. It then resets count to 1 and requests the first page again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lists.clear();
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				if (mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
				count=1;
				load("");
				// onLoad stops the indicators right after the request is sent, not when its reply
				// arrives.
				onLoad();
			}
		}, mSecondsUtil);
	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// For example, after the first page count goes from 1 to 2, and load("2") asks for
				// the second page.
				count++;
				load(count+"");
				onLoad();
			}
		}, mSecondsUtil);
	}
	/**
	 * Delay in milliseconds before a refresh or load-more runs.
	 */
	private static final long mSecondsUtil = 3000;
	public void onLoad() {
		xLv.stopRefresh();
		xLv.stopLoadMore();
		// The refresh time shown under the list is the current local time as year-month-day
		// hour:minute:second.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		xLv.setRefreshTime(nowTime);
	}
	private String setConvert(String value) {
		// Passes value through RsaJiami.encryptByPublic, then replaces '/', '+' and '=' with %2F,
		// %2B and %3D so those characters reach the server intact in a query string. None of the
		// escapes contains a replaced character, so the order of the replacements does not matter.
		return RsaJiami.encryptByPublic(value).replaceAll("/", "%2F").replaceAll("\\+", "%2B")
				.replaceAll("=", "%3D");

	}
	
}
