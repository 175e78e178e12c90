/*
 * Builds a video screen made of a left sliding menu with account, settings and day/night controls,
 * and a row of category tabs tied to a ViewPager of pages. On creation it opens a local SQLite
 * database, shows a progress dialog and loads the video categories. When online it fetches them
 * from the server; when offline it reads them from the cached video_list table. Both paths end in
 * setTopList, which builds one tab and one page per category plus a leading "全部" entry, so tab
 * index, radio button id and page index match. Server results are also written to the cache table,
 * skipping titles already stored, and the night-mode choice is kept in the "night" preferences.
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

public class VideoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the "login" preferences; initSlidingmenu sets it and onResume reads it again for the
	 * avatar URL.
	 */
	private SharedPreferences sp;
	private SlidingMenu menu;
	private View menuView;
	private ImageView img;
	private TextView text;
	private LinearLayout tonight;
	private boolean isLogin;
	/**
	 * Created in onCreateView before okHttp, because the offline path reaches setTopList, which
	 * dismisses it, in the same call.
	 */
	private CustomProgressDialog mProgress;
	/** 类名集合 **/
	private List<Category> list;
	/** 二级菜单集合 **/
	private List<ListBean> list_name = new ArrayList<ListBean>();
	/** 顶部RadioButton组件 **/
	private RadioButton radioButton;
	private HorizontalScrollView hsv;
	private ViewPager vp;
	private View view;
	/** 存放Fragment的集合 **/
	private List<Fragment> list_fragment;
	private ImageView use_img;
	private String img_url;
	private RadioGroup group;
	/**
	 * Holds the "night" preferences, whose "day" key is "1" for night mode and "2" for day mode.
	 */
	private SharedPreferences sp2;
	/**
	 * Opened in onCreateView and closed in onDetach, so the cache is open for the whole time the
	 * fragment is attached.
	 */
	private SQLiteDatabase database;

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume; onHiddenChanged calls both, so tab switches are
		// also tracked as page views.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The database is opened before okHttp because the offline branch queries it right away.
		MyHelper helper = new MyHelper(getActivity(), "cheping", null, 1);
		database = helper.getWritableDatabase();
		view = View.inflate(getActivity(), R.layout.video_fragment, null);
		sp2 = getActivity().getSharedPreferences("night", Context.MODE_PRIVATE);
		getsliding();
		// hsv and vp are assigned before okHttp because the offline branch builds the tabs and
		// adapter in the same call.
		hsv = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView);
		vp = (ViewPager) view.findViewById(R.id.vp);
		mProgress = CustomProgressDialog.createDialog(getActivity());
		mProgress.setMessage("正在加载数据中...");	
		// The dialog is dismissed in setTopList, or in onError when the request fails.
		mProgress.show();
		okHttp();
		view.findViewById(R.id.search_bto).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getActivity(),
								SearchActivity.class));
					}
				});
		view.findViewById(R.id.leftBar_video).setOnClickListener(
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
		// Any response that arrives after this point is stopped by the getActivity null checks in
		// okHttp before it reaches the closed database.
		database.close();

		try {
			// Clears the support library's private child fragment manager field by reflection. If
			// the field is missing or cannot be written, the error is thrown as a RuntimeException
			// rather than being ignored.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the left menu over the host activity's content and wires its buttons through
	 * initSlidingmenu. The returned menu is also kept in the menu field, which the left bar button
	 * toggles.
	 */
	public SlidingMenu getsliding() {
		// 获取像素
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		menuView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_activity,
				null);
		menu = new SlidingMenu(getActivity());
		menu.setMenu(menuView);
		menu.setMode(SlidingMenu.LEFT);// 从左边会拉
		// Leaves one third of the screen visible, e.g. on a 1080 px wide screen 1080 - 360 = 720
		// px of menu; integer division makes 1000 px give 1000 - 333 = 667.
		menu.setBehindWidth(width - width / 3);// 设置预留多少
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		initSlidingmenu();
		return menu;
	}

	/**
	 * Login state is read once, here. isLogin and the menu's name and buttons are not refreshed after
	 * a later login unless the view is rebuilt.
	 */
	public void initSlidingmenu() {
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		isLogin = sp.getBoolean("flag", false);
		Button login = (Button) menuView.findViewById(R.id.login);
		Button regist = (Button) menuView.findViewById(R.id.regist);
		Button collect = (Button) menuView.findViewById(R.id.collect_menu);
		Button comment = (Button) menuView.findViewById(R.id.comment_menu);
		Button user = (Button) menuView.findViewById(R.id.user_menu);
		LinearLayout setting = (LinearLayout) menuView.findViewById(R.id.setting);
		tonight = (LinearLayout) menuView.findViewById(R.id.tonight);
		img = (ImageView) menuView.findViewById(R.id.menu_img);
		text = (TextView) menuView.findViewById(R.id.menu_text);
		LinearLayout goback = (LinearLayout) menuView.findViewById(R.id.goback);
		RelativeLayout rela = (RelativeLayout) menuView.findViewById(R.id.rela_menu);
		LinearLayout line = (LinearLayout) menuView.findViewById(R.id.line_menu);
		TextView nicheng = (TextView) menuView.findViewById(R.id.nicheng);
		use_img = (ImageView) menuView.findViewById(R.id.user);
		// img_url keeps the value read here. onResume reloads the image when this value or the
		// stored one is non-empty.
		img_url = sp.getString("image", "");
		String yonghuming = sp.getString("name", "");
		// A logged-in user sees the stored name and the line of menu buttons; otherwise the login
		// and register block is shown and that line is hidden but still takes its space.
		if (isLogin) {
			nicheng.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			regist.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			nicheng.setText(yonghuming);
		} else {
			rela.setVisibility(View.VISIBLE);
			line.setVisibility(View.INVISIBLE);
		}
		// Every menu control sends its clicks to onClick, which tells them apart by view id.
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

	/** 设置二级菜单 **/
	private void setTopItem() {
		group = (RadioGroup) view.findViewById(R.id.radioGroup);
		if (list_name == null && list.size() == 0) {
		} else {
			// Creates size + 1 buttons: button 0 is "全部" and button i shows category i - 1. Each
			// button gets its index as id, so the checked id is also the page index.
			for (int i = 0; i < list_name.size() + 1; i++) {
				radioButton = (RadioButton) View.inflate(getActivity(),
						R.layout.radiobutton, null);
				if (i == 0) {
					radioButton.setText("全部");
					radioButton.setChecked(true);
					radioButton.setTextSize(20);
				} else {
					radioButton.setText(list_name.get(i - 1).getName());
				}
				radioButton.setId(i);
				group.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// 点击radiobutton就可以跳转到指定的位置了
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						vp.setCurrentItem(checkedId);
					}
				});
			}
		}
	}

	/** 初始化所有Fragment **/
	public void getFragment() {
		list_fragment = new ArrayList<Fragment>();
		if (list_name == null || list_name.size() == 0) {
		} else {
			// Builds pages in the same order as setTopItem's buttons, so page i matches button i.
			// With no categories no pages are made and the adapter gets an empty list.
			for (int i = 0; i < list_name.size() + 1; i++) {
				BaseFragment fragment = new BaseFragment();
				Bundle bundle = new Bundle();
				if (i == 0) {
					// Page 0 uses the fixed id "1" with the first category's caid; page i uses
					// category i - 1's id and caid, e.g. page 2 takes entry 1.
					bundle.putString("id", "1");
					bundle.putString("cid", list_name.get(i).getCaid());
				} else {
					bundle.putString("id", list_name.get(i - 1).getId());
					bundle.putString("cid", list_name.get(i - 1).getCaid());
				}
				bundle.putString("content_title", "视频");
				fragment.setArguments(bundle);
				list_fragment.add(fragment);
			}
		}
	}

	public void okHttp() {
		// Offline, the tabs come from the rows cached under the tag "视频" by earlier online loads;
		// with no cached rows only the "全部" tab is built.
		if (!FileCache.isNetwork(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT)
					.show();
			Cursor cursor = database.rawQuery(
					"select * from video_list where tag = ?", new String[] { "视频" });
			while (cursor.moveToNext()) {
				// Column "cid" becomes the ListBean id and "caid" its caid, in the order that
				// onResponse inserts them after the leading null column.
				String id = cursor.getString(cursor.getColumnIndex("cid"));
				String cid = cursor.getString(cursor.getColumnIndex("caid"));
				String name = cursor.getString(cursor.getColumnIndex("title"));
				ListBean bean = new ListBean(id, cid, name);
				list_name.add(bean);
			}
			cursor.close();
			if (list_name != null) {
				setTopList();
			}
			return;
		}
		HttpManager.getAsyn("http://www.news-portal.example/apps.php?action=Category"
				+ Http.url(getActivity()), new HttpManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// The activity check keeps a response that comes after detach from touching a
				// context that is gone.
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
				MyChannel data = gson.fromJson(response, MyChannel.class);
				list = data.getType();
				for (int i = 0; i < list.size(); i++) {
					// Only categories whose caname is "视频" become tabs; all others in the response
					// are skipped.
					if (list.get(i).getCaname().equals("视频")) {
						ListBean bean = new ListBean();
						bean.setCaid(list.get(i).getCaid());
						bean.setId(list.get(i).getId());
						bean.setName(list.get(i).getCategory_name());
						list_name.add(bean);
						Cursor cursor = database.rawQuery(
								"select * from video_list where title =?",
								new String[] { list.get(i).getCategory_name() });
						// A category is cached only when no row already has its title, so repeated
						// loads do not add duplicate rows for the same name.
						if (!cursor.moveToNext()) {
							database.execSQL(
									"insert into video_list values(null,?,?,?,?)",
									new String[] { list.get(i).getId(),
											list.get(i).getCaid(),
											list.get(i).getCategory_name(),
											"视频" });
						}
						cursor.close();
					}
				}
				setTopList();
			}
		});
	}

	/**
	 * Shared end point of the online and offline paths: it closes the dialog, then builds buttons,
	 * pages and adapter from list_name. It must run after list_name is filled.
	 */
	private void setTopList() {
		mProgress.dismiss();
		setTopItem();
		getFragment();
		vp.setAdapter(new NewsFragmentAdapter(getChildFragmentManager(),
				list_fragment));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The selected tab is set to white at size 20 and every other tab to black at 17.
				for (int i = 0; i < group.getChildCount(); i++) {
					((RadioButton) group.getChildAt(i))
							.setTextColor(i == position ? Color.WHITE : Color.BLACK);
					((RadioButton) group.getChildAt(i)).setTextSize(i == position ? 20 : 17);
				}
				// Scrolls the tab row to keep the selected tab in view at 238 px per step, e.g.
				// position 3 scrolls to 476. Position 0 gives -238, which the scroll view clamps
				// to its start.
				hsv.smoothScrollTo((position - 1) * 238, 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user:
			// isLogin is the login flag read in initSlidingmenu, so this reflects the state when the
			// menu was built.
			if (isLogin) {
				startActivity(new Intent(getActivity(), PersonalActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.login:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.regist:
			startActivity(new Intent(getActivity(), RegistActivity.class));
			break;
		case R.id.collect_menu:
			startActivity(new Intent(getActivity(), CollectionActivity.class));
			break;
		case R.id.comment_menu:
			startActivity(new Intent(getActivity(), MyCommentActivity.class));
			break;
		case R.id.user_menu:
			startActivity(new Intent(getActivity(), PersonalActivity.class));
			break;
		case R.id.setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.tonight:
			// The label shows the mode the tap will switch to: "夜间模式" while in day mode and "白天模式"
			// while in night mode, as set by day, night and onResume.
			if (text.getText().equals("夜间模式")) {
				night();
			} else if (text.getText().equals("白天模式")) {
				day();
			}
			break;
		case R.id.goback:
			startActivity(new Intent(getActivity(), OpinionActivity.class));
			break;
		}
	}

	private void day() {
		text.setText("夜间模式");
		img.setBackgroundResource(R.drawable.function_tonight);
		// Stores "2" so onResume shows the day label again the next time the fragment resumes.
		sp2.edit().putString("day", "2").commit();
		// HomeActivity's static frame and group are recolored directly, so both must already be
		// set up by the host activity.
		HomeActivity.frame.setBackgroundColor(Color.WHITE);
		HomeActivity.group.setBackgroundColor(Color.WHITE);
	}

	private void night() {
		sp2.edit().putString("day", "1").commit();
		text.setText("白天模式");
		img.setBackgroundResource(R.drawable.day);
		HomeActivity.frame.setBackgroundColor(Color.DKGRAY);
		HomeActivity.group.setBackgroundColor(Color.DKGRAY);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The image reloads when a URL was present when the menu was built or is stored now, so a
		// URL saved after that is shown too.
		if (!(img_url.equals("")) || !sp.getString("image", "").equals("")) {
			img_url = sp.getString("image", "");
			ImageLoader.getInstance().displayImage(img_url, use_img,
					MyApplication.getOptions());
		}
		// Restores the night or day label from sp2, so a mode changed elsewhere is shown when this
		// fragment comes back.
		if (sp2.getString("day", "").equals("1")) {
			text.setText("白天模式");
			img.setBackgroundResource(R.drawable.day);
		} else {
			text.setText("夜间模式");
			img.setBackgroundResource(R.drawable.function_tonight);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding or showing the fragment through a transaction does not run its own lifecycle
		// callbacks, so they are called here to keep analytics, the avatar and the mode label up
		// to date.
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}
}
