/*
 * Builds the news screen: a row of category tabs above a ViewPager with one BaseFragment per
 * category, and a left sliding menu for account, favourites, comments, settings, feedback and a
 * day/night switch. onCreateView opens the local database, builds the menu, shows a progress
 * dialog and calls okHttp. okHttp fills list_name from the server and saves new categories to the
 * video_list table, or reads that table when offline. setTopList then dismisses the dialog and
 * builds the tab buttons and pages from list_name in one order, so a tab's id, its list index and
 * its page position agree. The day/night choice is kept in the "night" preferences and applied to
 * HomeActivity's static frame and group.
 */
package com.obsatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.activity.CollectionActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.LoginActivity;
import com.obsatro.activity.MyCommentActivity;
import com.obsatro.activity.OpinionActivity;
import com.obsatro.activity.PersonalActivity;
import com.obsatro.activity.RegistActivity;
import com.obsatro.activity.SearchActivity;
import com.obsatro.activity.SettingActivity;
import com.obsatro.adapter.NewsFragmentAdapter;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.FileCache;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.MyHelper;
import com.obsatro.model.Category;
import com.obsatro.model.ListBean;
import com.obsatro.model.MyChannel;
import com.obsatro.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 资讯页面，含分类选项卡与滑动菜单
 * 
 */
public class NewsFragment extends Fragment implements View.OnClickListener {
	private View view;
	private HorizontalScrollView hsv;
	private RadioGroup group;
	private ViewPager vp;
	private View menuView;// 滑动菜单视图
	private List<Fragment> list_fragment;
	private RadioButton radioButton;
	private CustomProgressDialog mProgress;
	/**
	 * "login" preferences, assigned in initSlidingmenu and read again in onResume for the avatar.
	 */
	private SharedPreferences sp;
	private SlidingMenu menu;
	/**
	 * "night" preferences, whose "day" key holds "1" while night mode is on and "2" after
	 * switching back.
	 */
	private SharedPreferences sp2;
	/**
	 * Login flag read once when the menu is built; onClick relies on this value.
	 */
	private boolean isLogin;
	private List<Category> list;
	private SQLiteDatabase database;
	private ImageView use_img;
	private String img_url;
	/**
	 * Categories in tab order; each entry yields one radio button and one page.
	 */
	private List<ListBean> list_name = new ArrayList<ListBean>();
	private LinearLayout tonight;
	/**
	 * Mode label; onClick compares its text to decide which mode to switch to.
	 */
	private TextView text;
	private ImageView img;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.news_fragment, null);
		sp2 = getActivity().getSharedPreferences("night", Context.MODE_PRIVATE);
		// Opens database "cheping" at version 1; onDetach closes it.
		MyHelper helper = new MyHelper(getActivity(), "cheping", null, 1);
		database = helper.getWritableDatabase();// 获得写的对象
		// Must run before onResume, because it assigns sp, text, img and use_img, which onResume
		// uses.
		getsliding();
		hsv = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView_news);
		vp = (ViewPager) view.findViewById(R.id.vp_news);
		mProgress = CustomProgressDialog.createDialog(getActivity());
		mProgress.setMessage("正在加载数据中...");
		// The dialog stays up until setTopList or the network error callback dismisses it.
		mProgress.show();
		okHttp();// 获取服务器网络数据

		// 搜索按钮
		view.findViewById(R.id.search_bto_news).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getActivity(),
								SearchActivity.class));
					}
				});
		// 滑动菜单按钮
		view.findViewById(R.id.leftBar_news).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						menu.toggle(true);
					}
				});
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		database.close();
		// Clears the support Fragment's private child manager field by reflection, so the next
		// getChildFragmentManager call builds a fresh one instead of reusing the detached one.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			// If the field cannot be found or written, the failure is rethrown unchecked.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面，"MainScreen"为页面名称

		// Reloads the avatar each time the fragment resumes, so an image saved to the "login"
		// preferences shows up.
		img_url = sp.getString("image", "");
		if (!img_url.equals("")) {
			ImageLoader.getInstance().displayImage(img_url, use_img,
					MyApplication.getOptions());
		}
		// "1" means night mode is on, so the label offers "白天模式"; any other value, including a
		// missing key, shows the day look.
		if (sp2.getString("day", "").equals("1")) {
			text.setText("白天模式");
			img.setBackgroundResource(R.drawable.day);
		} else {
			text.setText("夜间模式");
			img.setBackgroundResource(R.drawable.function_tonight);
		}
	}

	private void setTopItem() {
		group = (RadioGroup) view.findViewById(R.id.radioGroup_news);
		for (int i = 0; i < list_name.size(); i++) {
			radioButton = (RadioButton) View.inflate(getActivity(),
					R.layout.radiobutton, null);
			// The button id equals its index, which is also the page position, so onCheckedChanged
			// passes checkedId straight to setCurrentItem.
			radioButton.setId(i);
			radioButton.setText(list_name.get(i).getName());
			// The first tab starts checked and enlarged to match the first page.
			if (i == 0) {
				radioButton.setChecked(true);
				radioButton.setTextSize(20);
			}
			group.addView(radioButton, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Setting the listener inside the loop replaces it on each pass; the listener that
			// stays behaves the same.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					vp.setCurrentItem(checkedId);
				}
			});
		}
	}

	public SlidingMenu getsliding() {

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;// 获取屏幕的宽度

		menuView = LayoutInflater.from(getActivity())
				.inflate(R.layout.menu_activity, null);
		menu = new SlidingMenu(getActivity());
		menu.setMenu(menuView);// 为滑动菜单指定内容
		menu.setMode(SlidingMenu.LEFT);// 从左边滑出
		// The menu covers two thirds of the screen; a 1080 px width gives 1080 - 360 = 720 px.
		menu.setBehindWidth(width - width / 3);// 设置偏移的距离
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		initSlidingmenu();// 获取登录状态
		return menu;
	}

	/*
	 * 滑动菜单的内容
	 */
	public void initSlidingmenu() {
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);				
		isLogin = sp.getBoolean("flag", false);		
		/**
		 * 滑动菜单的功能按钮
		 */
		Button login = (Button) menuView.findViewById(R.id.login);
		Button regist = (Button) menuView.findViewById(R.id.regist);
		Button collect = (Button) menuView.findViewById(R.id.collect_menu);
		Button comment = (Button) menuView.findViewById(R.id.comment_menu);
		Button user = (Button) menuView.findViewById(R.id.user_menu);
		LinearLayout setting = (LinearLayout) menuView.findViewById(R.id.setting);
		img = (ImageView) menuView.findViewById(R.id.menu_img);
		text = (TextView) menuView.findViewById(R.id.menu_text);
		tonight = (LinearLayout) menuView.findViewById(R.id.tonight);
		LinearLayout goback = (LinearLayout) menuView.findViewById(R.id.goback);
		
		RelativeLayout rela = (RelativeLayout) menuView.findViewById(R.id.rela_menu);
		LinearLayout line = (LinearLayout) menuView.findViewById(R.id.line_menu);
		TextView nicheng = (TextView) menuView.findViewById(R.id.nicheng);
		use_img = (ImageView) menuView.findViewById(R.id.user);
		img_url = sp.getString("image", "");
		String yonghuming = sp.getString("name", "");
		// 如果登录状态true把两个按钮隐藏，并显示呢称
		if (isLogin) {
			nicheng.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			regist.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			nicheng.setText(yonghuming);
		} else {
			// When logged out, rela is shown and line is hidden but still keeps its space
			// (INVISIBLE).
			rela.setVisibility(View.VISIBLE);
			line.setVisibility(View.INVISIBLE);
		}
		// Every menu control routes to this fragment's onClick.
		use_img.setOnClickListener(this);
		login.setOnClickListener(this);
		regist.setOnClickListener(this);
		collect.setOnClickListener(this);
		comment.setOnClickListener(this);
		user.setOnClickListener(this);
		setting.setOnClickListener(this);
		tonight.setOnClickListener(this);
		goback.setOnClickListener(this);
	}

	/**
	 * 为每个内容加载一个fragment
	 */
	public void getFragment() {
		list_fragment = new ArrayList<Fragment>();
		for (int i = 0; i < list_name.size(); i++) {
			BaseFragment fragment = new BaseFragment();
			Bundle bundle = new Bundle();
			// Each page receives its category's caid as "cid" and its id as "id".
			bundle.putString("cid", list_name.get(i).getCaid());
			bundle.putString("id", list_name.get(i).getId());
			fragment.setArguments(bundle);// fragment传值
			list_fragment.add(fragment);
		}
	}

	/**
	 * 联网获取选项卡数据
	 */
	public void okHttp() {
		// Offline: shows a toast, then rebuilds the tabs from rows saved under tag "资讯".
		if (!FileCache.isNetwork(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT)
					.show();
			Cursor cursor = database.rawQuery(
					"select * from video_list where tag = ?",
					new String[] { "资讯" });
			while (cursor.moveToNext()) {
				// Columns map to ListBean as cid to id, caid to cid, and title to name.
				String id = cursor.getString(cursor.getColumnIndex("cid"));
				String cid = cursor.getString(cursor.getColumnIndex("caid"));
				String name = cursor.getString(cursor.getColumnIndex("title"));
				ListBean bean = new ListBean(id, cid, name);
				list_name.add(bean);
			}
			cursor.close();
			// list_name is created at declaration, so setTopList runs even with no rows, leaving
			// an empty tab bar and pager.
			if (list_name != null) {
				setTopList();
			}

		} else {
			HttpManager.getAsyn("http://www.carnews.example/apps.php?action=Category"
					+ Http.url(getActivity()), new HttpManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// The callback can arrive after the fragment has left its activity; then nothing
				// is shown.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT)
							.show();
					mProgress.dismiss();
				}
			}

			@Override
			public void onResponse(String response) throws JSONException {
				if (getActivity() == null) {
					return;
				}
				Gson gson = new Gson();
				// getType returns every category; only those whose caname is "资讯" become tabs.
				MyChannel data = gson.fromJson(response, MyChannel.class);
				list = data.getType();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getCaname().equals("资讯")) {
						ListBean bean = new ListBean();
						bean.setCaid(list.get(i).getCaid());
						bean.setId(list.get(i).getId());
						bean.setName(list.get(i).getCategory_name());
						list_name.add(bean);
						/**
						 * 资讯分类不在数据库中时写入
						 */
						Cursor cursor = database.rawQuery(
								"select * from video_list where title =?",
								new String[] { list.get(i).getCategory_name() });
						// The loop with break acts as an if: it inserts one row only when the
						// cursor has no row, meaning the title is not yet stored.
						while (!cursor.moveToNext()) {
							database.execSQL("insert into video_list values(null,?,?,?,?)",
									new String[] { list.get(i).getId(),
											list.get(i).getCaid(),
											list.get(i).getCategory_name(),
											"资讯" });
							break;
						}
						cursor.close();
					}
				}
				setTopList();
			}
		});
	}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user:
			// Uses isLogin as read when the menu was built.
			if (isLogin) {
				startActivity(new Intent(getActivity(), PersonalActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.login:
			Intent login = new Intent(getActivity(), LoginActivity.class);
			startActivity(login);
			break;
		case R.id.regist:
			Intent regist = new Intent(getActivity(), RegistActivity.class);
			startActivity(regist);
			break;
		case R.id.collect_menu:
			Intent collect = new Intent(getActivity(), CollectionActivity.class);
			startActivity(collect);
			break;
		case R.id.comment_menu:
			Intent comment = new Intent(getActivity(), MyCommentActivity.class);
			startActivity(comment);
			break;
		case R.id.user_menu:
			Intent user = new Intent(getActivity(), PersonalActivity.class);
			startActivity(user);
			break;
		case R.id.setting:
			Intent setting = new Intent(getActivity(), SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.tonight:
			// The label decides the direction: "夜间模式" switches to night, and "白天模式" switches back
			// to day.
			if (text.getText().equals("夜间模式")) {
				night();
			} else if (text.getText().equals("白天模式")) {
				day();			
			}	
			break;
		case R.id.goback:
			 Intent myintent = new Intent(getActivity(),OpinionActivity.class);
			 startActivity(myintent);
			break;
		}
	}

	/**
	 * 设置顶部分类条目
	 */
	private void setTopList() {
		mProgress.dismiss();
		setTopItem();
		getFragment();
		// The pager uses the child fragment manager and list_fragment in the same order as the
		// buttons.
		vp.setAdapter(new NewsFragmentAdapter(getChildFragmentManager(),
				list_fragment));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The selected tab turns white at size 20, and every other tab turns black at size
				// 17.
				for (int i = 0; i < group.getChildCount(); i++) {
					((RadioButton) group.getChildAt(i))
							.setTextColor(i == position ? Color.WHITE : Color.BLACK);
					((RadioButton) group.getChildAt(i)).setTextSize(i == position ? 20 : 17);
				}
				// Scrolls the tab bar 45 px per position, minus one; for example, position 3
				// scrolls to x = 90.
				hsv.smoothScrollTo((position - 1) * 45, 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	/**
	 * 白天模式
	 */
	private void day(){
		text.setText("夜间模式");
		img.setBackgroundResource(R.drawable.function_tonight);
		// Stores "2", which onResume reads as day mode. The colours go through HomeActivity's
		// static frame and group, so HomeActivity must have assigned them.
		sp2.edit().putString("day", "2").commit();
        HomeActivity.frame.setBackgroundColor(Color.WHITE);
        HomeActivity.group.setBackgroundColor(Color.WHITE);

	}
	/**
	 * 夜间模式
	 */
	private void night(){
		// The "1" is stored so a later onResume shows the night label and icon again.
		sp2.edit().putString("day", "1").commit();
        text.setText("白天模式");
		img.setBackgroundResource(R.drawable.day);
        HomeActivity.frame.setBackgroundColor(Color.DKGRAY);
        HomeActivity.group.setBackgroundColor(Color.DKGRAY);
	}
	// 当fragment隐藏或显示时调用此方法
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding or showing a fragment in a transaction does not run onPause or onResume, so they
		// are called here. This ends or starts the analytics page and refreshes the avatar and
		// mode label.
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}
	
}
