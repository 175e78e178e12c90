/*
 * A list fragment that shows the articles of one channel, which it identifies by its "cid" and
 * "id" arguments. onCreateView inflates the view once, wires up the pull list and requests the
 * first page. okHttp either fetches JSON and caches the rows in the SQLite table content_list, or
 * reads those cached rows when there is no network. Both paths fill list and then call setContent,
 * which appends list to datas and gives datas to the adapter. Pull-to-refresh clears datas and
 * resets count, while load-more raises count and sends it as k.
 */
package com.obsatro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsatro.activity.DetailsActivity;
import com.obsatro.adapter.HomeAdapter;
import com.obsatro.cheping.R;
import com.obsatro.http.FileCache;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.MyHelper;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCarousel;
import com.obsatro.view.XListView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint("ShowToast")
public class BaseFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * The channel id, stored as title_id in cache rows and passed on to the adapter and to
	 * DetailsActivity.
	 */
	private String cid;
	private View view;
	private XListView xLv;
	/**
	 * datas is everything the list shows, while list holds only the latest batch from the network
	 * or the cache.
	 */
	private List<MyCarousel> datas=new ArrayList<MyCarousel>();
	private List<MyCarousel> list=new ArrayList<MyCarousel>();	
	private HomeAdapter adapter;
	private String id;
	/**
	 * The page number for load-more; page 1 is requested with an empty k.
	 */
	private int count=1;
	private MyHelper helper;
	private SQLiteDatabase database;
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");			
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cid=this.getArguments().getString("cid");
		id=this.getArguments().getString("id");
		// The helper is created lazily, and onResponse repeats the same check.
		if (helper==null) {
			helper=new MyHelper(getActivity(), "cheping_cache", null, 1);
			database=helper.getWritableDatabase();
		}		
		
		// The view is kept across onCreateView calls so the list and its data survive; a reused
		// view must first be detached from its old parent, since Android refuses to add a view
		// that already has one.
		if (view==null) {
			view=View.inflate(getActivity(), R.layout.base_fragment, null);
			setXListView();
			okHttp("channel", "", setConvert(cid),setConvert(id));
		}else {
			ViewGroup parent=(ViewGroup) view.getParent();
			if (parent!=null) {
				parent.removeView(view);
			}
		}
		
		return view;
	}
	/**
	 * @Description:RSA公钥加密并转义URL字符
	 */
	private String setConvert(String ids){
		// The encrypted string's '/', '+' and '=' characters are percent-encoded so they pass
		// unchanged as query values.
		return RsaJiami.encryptByPublic(ids).replaceAll("/", "%2F").replaceAll("\\+", "%2B").replaceAll("=", "%3D");
	}
	/**
	 * @Description:获取网络数据,无网络时读取本地缓存
	 */
	public void okHttp(String action,String k, String type, String type_id){
		// When offline, no request is made: the cached rows for this channel are added to list and
		// shown, and the method returns.
		if (!FileCache.isNetwork(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			// The cache row stores cid in title_id and id in type_id, matching the insert order in
			// onResponse.
			Cursor cursor=database.rawQuery("select * from content_list where title_id = ? and type_id = ?", new String[]{cid,id});
			while (cursor.moveToNext()) {
				String pic=cursor.getString(cursor.getColumnIndex("pic"));
				String content=cursor.getString(cursor.getColumnIndex("content"));
				String time=cursor.getString(cursor.getColumnIndex("time"));
				String aid=cursor.getString(cursor.getColumnIndex("aid"));
				MyCarousel  mc=new MyCarousel();
				mc.setPic(pic);
				mc.setTitle(content);
				mc.setUptime(time);
				mc.setId(aid);
				list.add(mc);
			}
			cursor.close();
			setContent();
			return;
		}
		// The query is built as action, k, type and type_id in that order, and the string from
		// Http.url is appended after type_id.
		StringBuffer buffer=new StringBuffer("http://www.carreview.example/apps.php?");
		buffer.append("action=");
		buffer.append(action);
		buffer.append("&k=");
		buffer.append(k);
		buffer.append("&type=");
		buffer.append(type);
		buffer.append("&type_id=");
		buffer.append(type_id);
		HttpManager.getAsyn(buffer.toString()+Http.url(getActivity()), new HttpManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) throws JSONException {
				if (helper==null) {
					helper=new MyHelper(getActivity(), "cheping_cache", null, 1);
					database=helper.getWritableDatabase();
				}
				// A reply containing "code" is not parsed, so nothing is cached or shown for it.
				if (!response.contains("code")) {
					Gson gson=new Gson();
					list=gson.fromJson(response, new TypeToken<List<MyCarousel>>(){}.getType());					
					// The first page (k empty) replaces the channel's cached rows; later pages
					// are appended to them.
					if (k.equals("")) {
						database.execSQL("delete from content_list where title_id = ? and type_id = ?", new String[]{BaseFragment.this.cid,BaseFragment.this.id});
					}
					for (int i = 0; i < list.size(); i++) {
						// The columns are a null key, pic, title, uptime, cid as title_id, id as
						// type_id and the article id as aid, which are the same columns the
						// offline query reads.
						database.execSQL("insert into content_list values(null,?,?,?,?,?,?)", new String[]{list.get(i).getPic(),list.get(i).getTitle(),list.get(i).getUptime(),BaseFragment.this.cid,BaseFragment.this.id,list.get(i).getId()});
					}					
					setContent();
				}
			}
		});
	}
	private void setContent(){
		// datas accumulates, so each load-more batch appears after the earlier ones; the adapter
		// is created on the first call only.
		datas.addAll(list);
		if (adapter==null) {
			adapter=new HomeAdapter(getActivity(), datas,cid);
			xLv.setAdapter(adapter);
		}else {
			adapter.upData(datas);
		}		
		xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(), DetailsActivity.class);
				intent.putExtra("cid", cid);
				// Positions are offset by one from datas, so row position 1 maps to datas.get(0).
				intent.putExtra("aid", datas.get(position-1).getId());
				intent.putExtra("title", datas.get(position-1).getTitle());
				intent.putExtra("title2", datas.get(position-1).getTitle2());
				intent.putExtra("url", datas.get(position-1).getPic());
				BaseFragment.this.startActivity(intent);
			}
		});
	}
	/**
	 * @Description:设置下拉刷新
	 */
	public void setXListView() {
		xLv = (XListView) view.findViewById(R.id.xLv);
		// Both pull-down refresh and pull-up load-more are on, and this fragment receives both
		// callbacks.
		xLv.setPullLoadEnable(true);
		xLv.setPullRefreshEnable(true);
		xLv.setXListViewListener(this);
	}
	
	/**
	 * @Description:停止刷新
	 */
	public void onLoad() {
		xLv.stopRefresh();
		xLv.stopLoadMore();
		// 设置显示刷新时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		xLv.setRefreshTime(nowTime);
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// The refresh runs 3000 ms after the pull, on a Handler created on the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {				
				if (FileCache.isNetwork(getActivity())) {
					// Clearing datas makes the new first page replace what is shown, and resetting
					// count to 1 means the next load-more asks for page 2.
					datas.clear();				
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
					count=1;
					okHttp("channel", "", setConvert(cid),setConvert(id));
					onLoad();
				}else {
					onLoad();
					Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
				
			}
		}, 3000);
		
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {				
				if (FileCache.isNetwork(getActivity())) {
					count++;
					// The page number is encrypted like the ids, so after a refresh the first
					// load-more sends setConvert("2").
					okHttp("channel", setConvert(count+""), setConvert(cid),setConvert(id));
					onLoad();
				}else {
					onLoad();
					Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
				}	
			}
		}, 3000);
	}
	@Override
	public void onResume() {
		super.onResume();
		// This pairs with onPageEnd in onPause, and the adapter is redrawn with whatever datas
		// holds.
		MobclickAgent.onPageStart("MainScreen");
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
	}
}
