/*
 * Builds a tabbed screen of category pages with a left sliding menu. onCreateView inflates the
 * layout once, opens the local database, attaches the menu and calls okHttp. okHttp fills
 * list_name from cached rows tagged "评测" when offline, or from the category response when online,
 * caching new categories as it goes. Both paths end in setTopList, which adds one radio button and
 * one BaseFragment per entry and keeps tab index equal to page index. The night toggle stores a
 * "day" flag that onResume reads back, and onHiddenChanged forwards show and hide to onResume and
 * onPause.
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
 * 测评的fragment
 */
public class TakeFragment extends Fragment implements View.OnClickListener{
	private View view;
	private HorizontalScrollView hsv;
	private RadioButton radioButton;
	private ViewPager vp;
	private RadioGroup group;

	/**
	 * Opened in onCreateView and closed in onDetach; okHttp reads and writes the video_list cache
	 * through it.
	 */
	private SQLiteDatabase database;

	private CustomProgressDialog mProgress;

	/**
	 * Filled by okHttp in source order; an entry's index is both its radio button id and its
	 * ViewPager position.
	 */
	private List<ListBean> list_name = new ArrayList<ListBean>();
	private List<Fragment> list_fragment;
	private List<Category> list;
	/**
	 * The "night" preferences file, whose "day" key holds "1" after night() and "2" after day().
	 */
	private SharedPreferences sp2;
	private SlidingMenu menu;
	private View menuView;
	private LinearLayout tonight;
	private ImageView img;
	private TextView text;
	private SharedPreferences sp;
	/**
	 * Read once in initSlidingmenu; onClick routes the avatar tap on this snapshot.
	 */
	private boolean isLogin;
	private String img_url;
	private ImageView use_img;
	private Button user;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so layout, menu setup, database opening and the network load
		// run only on the first call.
		if (view==null) {
			sp2 = getActivity().getSharedPreferences("night", Context.MODE_PRIVATE);
			view = View.inflate(getActivity(), R.layout.evalolution_fragment, null);

			// Opens the database named "cheping" at version 1.
			MyHelper helper=new MyHelper(getActivity(),"cheping", null, 1);
			database=helper.getWritableDatabase();

			getsliding();

			hsv = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView_review);
			vp = (ViewPager) view.findViewById(R.id.vp_review);

			// The dialog stays up until setTopList or onError dismisses it.
			mProgress = CustomProgressDialog.createDialog(getActivity());
			mProgress.setMessage("正在加载数据中...");
			mProgress.show();

			okHttp();

			view.findViewById(R.id.search_bto_review).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(),SearchActivity.class));
				}
			});
			view.findViewById(R.id.leftBar_review).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					menu.toggle(true);
				}
			});
		}else{
			// A reused view may still sit in its previous container. It is removed first because a
			// view can have only one parent, and the new container could not add it otherwise.
			ViewGroup group = (ViewGroup)view.getParent();
			if (group != null) {
				group.removeView(view);
			}
		}
		return view;
	}
	/**
	 * 通过反射清空子FragmentManager
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Closes the database opened in onCreateView.
		database.close();
		try {
			// Nulls the support Fragment's private mChildFragmentManager field by reflection. A
			// missing or inaccessible field is rethrown as an unchecked exception, so onDetach
			// then fails.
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
	public SlidingMenu getsliding() {
		DisplayMetrics metric = new DisplayMetrics();
		// Reads the full display width in pixels to size the menu.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.menu_activity, null);
		menu = new SlidingMenu(getActivity());
		menu.setMenu(menuView);
		menu.setMode(SlidingMenu.LEFT); //设置左滑菜单
		// The menu takes two thirds of the width with integer division, e.g. 1080 gives 1080 - 360
		// = 720, and 1000 gives 1000 - 333 = 667.
		menu.setBehindWidth(width - (width / 3)); //设置菜单宽度
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Wraps the activity's content, so the menu belongs to the host activity rather than to
		// this fragment's view.
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		initSlidingmenu();
		return menu;
	}

	public void initSlidingmenu() {
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// Login state is the "flag" boolean in the "login" preferences and defaults to false.
		isLogin = sp.getBoolean("flag", false);
		Button login =  (Button) menuView.findViewById(R.id.login);
		Button regist =  (Button) menuView.findViewById(R.id.regist);
		Button collect = (Button) menuView.findViewById(R.id.collect_menu);
		Button comment = (Button) menuView.findViewById(R.id.comment_menu);
		user = (Button) menuView.findViewById(R.id.user_menu);
		LinearLayout setting = (LinearLayout) menuView.findViewById(R.id.setting);
		tonight = (LinearLayout) menuView.findViewById(R.id.tonight);
		img = (ImageView) menuView.findViewById(R.id.menu_img);
		text = (TextView) menuView.findViewById(R.id.menu_text);
		LinearLayout goback = (LinearLayout) menuView.findViewById(R.id.goback);
		RelativeLayout rela = (RelativeLayout) menuView.findViewById(R.id.rela_menu);
		LinearLayout line = (LinearLayout) menuView.findViewById(R.id.line_menu);
		TextView nicheng = (TextView) menuView.findViewById(R.id.nicheng);
		use_img = (ImageView) menuView.findViewById(R.id.user);
		img_url = sp.getString("image", "");
		final String yonghuming = sp.getString("name", "");
		// Logged in shows the nickname and hides login and register. Logged out shows rela_menu
		// and hides line_menu without collapsing its space.
		if (isLogin) {
			nicheng.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			regist.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			nicheng.setText(yonghuming);
		}else{
			rela.setVisibility(View.VISIBLE);
			line.setVisibility(View.INVISIBLE);
		}
		// Every menu control shares this fragment's onClick, which dispatches on view id.
		login.setOnClickListener(this);
		regist.setOnClickListener(this);
		collect.setOnClickListener(this);
		comment.setOnClickListener(this);
		user.setOnClickListener(this);
		setting.setOnClickListener(this);
		tonight.setOnClickListener(this);
		goback.setOnClickListener(this);
		use_img.setOnClickListener(this);
	}

	private void setTopItem() {
		group = (RadioGroup) view.findViewById(R.id.radioGroup_review);
		for (int i = 0; i < list_name.size(); i++) {
			radioButton = (RadioButton) View.inflate(getActivity(),
					R.layout.radiobutton, null);
			// Using the index as id lets the checked-change listener pass checkedId straight to
			// the ViewPager, e.g. the third button has id 2 and opens page 2.
			radioButton.setId(i);
			radioButton.setText(list_name.get(i).getName());
			// Only the first tab starts checked and enlarged; colours are applied only when a page
			// change fires.
			if (i==0) {
				radioButton.setChecked(true);
				radioButton.setTextSize(20);
			}
			group.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					vp.setCurrentItem(checkedId);
				}
			});
		}
	}

	public  void getFragment(){
		list_fragment = new ArrayList<Fragment>();
		for (int i = 0; i < list_name.size(); i++) {
			BaseFragment fragment = new BaseFragment();
			Bundle bundle = new Bundle();
			// Each page receives its category's caid under "cid" and its id under "id".
			bundle.putString("cid", list_name.get(i).getCaid());
			bundle.putString("id", list_name.get(i).getId());
			fragment.setArguments(bundle);
			list_fragment.add(fragment);
		}	
	}

	public void okHttp() {
		// Offline, tabs come from rows cached by an earlier online load.
		if (!FileCache.isNetwork(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			// The cached columns cid, caid and title feed the id, caid and name of each ListBean.
			Cursor cursor = database.rawQuery("select * from video_list where tag = ?", new String[]{"评测"});
			while(cursor.moveToNext()){
				String id = cursor.getString(cursor.getColumnIndex("cid"));
				String cid = cursor.getString(cursor.getColumnIndex("caid"));
				String name = cursor.getString(cursor.getColumnIndex("title"));

				ListBean bean = new ListBean(id, cid, name);
				list_name.add(bean);
			}
			cursor.close();
			if (list_name!=null) {
				setTopList();
			}
			// Returns so that no request is sent without a network.
			return;
		}
		HttpManager.getAsyn("http://www.autoreview.example/apps.php?action=Category"+Http.url(getActivity()),
				new HttpManager.ResultCallback<String>() {

			// On a network error the user is told and the progress dialog is dismissed; no tabs
			// are built.
			@Override
			public void onError(Request request, Exception e) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					mProgress.dismiss();
				}
			}
			@Override
			public void onResponse(String response) throws JSONException {
				// A response arriving after the fragment is detached is dropped, since there is no
				// activity for toasts or views.
				if (getActivity() == null) {
					return;
				}
				Gson gson = new Gson();
				MyChannel data = gson.fromJson(response, MyChannel.class);
				list = data.getType();
				for (int i = 0; i < list.size(); i++) {
					// Only categories whose caname equals the tag become tabs.
					if (list.get(i).getCaname().equals("评测")) {
						ListBean bean = new ListBean();
						bean.setCaid(list.get(i).getCaid());
						bean.setId(list.get(i).getId());
						bean.setName(list.get(i).getCategory_name());
						list_name.add(bean);
						// A category is cached only if no row already has its title, so repeated
						// loads do not duplicate rows.
						Cursor cursor = database.rawQuery("select * from video_list where title =?",
								new String[]{list.get(i).getCategory_name()});
						if (!cursor.moveToNext()) {
							database.execSQL("insert into video_list values(null,?,?,?,?)", 
									new String[]{list.get(i).getId(),list.get(i).getCaid(),list.get(i).getCategory_name(),"评测"});
						}
						cursor.close();
					}
				}
				// Runs once after the loop, with all tabs collected.
				setTopList();
			}
		});	
	}
	@Override
	public void onClick(View v) {
		// The avatar image (R.id.user) opens the personal page when logged in and the login page
		// otherwise; the other ids each open one fixed activity.
		switch (v.getId()) {
		case R.id.user:
			if (isLogin) {
				startActivity(new Intent(getActivity(),PersonalActivity.class));
			}else{
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			break;
		case R.id.login:
			startActivity(new Intent(getActivity(),LoginActivity.class));
			break;
		case R.id.regist:
			startActivity(new Intent(getActivity(),RegistActivity.class));
			break;
		case R.id.collect_menu:
			startActivity(new Intent(getActivity(),CollectionActivity.class));
			break;
		case R.id.comment_menu:
			startActivity(new Intent(getActivity(),MyCommentActivity.class));
			break;
		case R.id.user_menu:
			startActivity(new Intent(getActivity(),PersonalActivity.class));
			break;
		case R.id.setting:
			startActivity(new Intent(getActivity(),SettingActivity.class));
			break;
		case R.id.tonight:
			// The toggle acts on the label's current text, which day(), night() and onResume keep
			// in step with the stored flag.
			if (text.getText().equals("夜间模式")) {
				night();
			}else if(text.getText().equals("白天模式")){
				day();
			}
			break;
		case R.id.goback:
			startActivity(new Intent(getActivity(),OpinionActivity.class));
			break;
		}
	}
	private void setTopList() {
		// getFragment must run before setAdapter because the adapter is given list_fragment.
		mProgress.dismiss();
		setTopItem();
		getFragment();
		// The child fragment manager is used because the pages are nested inside this fragment.
		vp.setAdapter(new NewsFragmentAdapter(getChildFragmentManager(), list_fragment));

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The selected tab is white at size 20 and every other tab black at 17.
				for (int i = 0; i < group.getChildCount(); i++) {
					((RadioButton) group.getChildAt(i)).setTextColor(i==position ? Color.WHITE : Color.BLACK);
					((RadioButton) group.getChildAt(i)).setTextSize(i==position ? 20 : 17);
				}
				// Scrolls the tab strip 45 pixels per position, e.g. page 3 scrolls to x = 135.
				hsv.smoothScrollTo(position*45, 0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	private void day() {
		text.setText("夜间模式");
		img.setBackgroundResource(R.drawable.function_tonight);
		// commit writes synchronously, so the flag is stored before the colours change.
		sp2.edit().putString("day", "2").commit();
		// Recolours the container views exposed as static fields on HomeActivity.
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
		MobclickAgent.onPageStart("MainScreen"); //统计页面
		// The image URL is reloaded when one was present at menu setup or is stored now, so a
		// user with no stored image at that time gets the avatar after logging in.
		if (!img_url.equals("") || !sp.getString("image", "").equals("")) {
			img_url = sp.getString("image", "");
			ImageLoader.getInstance().displayImage(img_url, use_img, MyApplication.getOptions());
		}
		// Any value other than "1", including the empty default, shows the day-mode label and
		// icon.
		if (sp2.getString("day", "").equals("1")) {
			text.setText("白天模式");
			img.setBackgroundResource(R.drawable.day);
		}else{
			text.setText("夜间模式");
			img.setBackgroundResource(R.drawable.function_tonight);
		}
	}
	/**
	 * 隐藏时按onPause处理,显示时按onResume处理
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hide and show only fire this callback, not the lifecycle methods, so they are forwarded
		// to keep page tracking and menu state current.
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}
}
