/*
 * Shows the culture channels as a tab strip over a ViewPager, with a left sliding menu for account
 * pages, settings and day/night switching. onCreateView opens the local database, builds the menu,
 * shows a progress dialog and calls okHttp. When offline, okHttp fills list_name from the
 * video_list rows tagged as culture. When online, it fills list_name from the category request and
 * stores any channel title not seen before. Both paths end in setTopList, which dismisses the
 * dialog, adds one radio button and one BaseFragment per entry, and links tabs and pages by index.
 * The "login" and "night" preferences are read by the menu, onResume and the click handlers, and
 * the day/night switch recolours HomeActivity's static views.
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

//文化fragment
public class CultureFragment extends Fragment implements View.OnClickListener{
	private View view;
	private ViewPager vp;
	private RadioGroup group;
	private HorizontalScrollView hsv;
	/**
	 * Channel entries in tab order, so entry i matches radio button id i and pager page i. The
	 * shown code only appends to it and never clears it.
	 */
	private List<ListBean> list_name= new ArrayList<ListBean>();
	private List<Fragment> list_fragment;
	private RadioButton radioButton;
	/**
	 * Opened in onCreateView and closed in onDetach; okHttp reads and writes the video_list table
	 * through it.
	 */
	private SQLiteDatabase database;
	private CustomProgressDialog mProgress;
	private List<Category> list;
	private View menuView;
	/**
	 * Read once from the login preferences when the menu is built, so it only changes when
	 * onCreateView runs again.
	 */
	private boolean isLogin;
	private SharedPreferences sp;
	/**
	 * Holds the "day" key: "1" means dark mode is on and "2" is written when switching back.
	 */
	private SharedPreferences sp2;
	/**
	 * An empty string stands for no stored avatar, which onResume checks before reloading the
	 * image.
	 */
	private String img_url;
	private SlidingMenu menu;
	private LinearLayout tonight;
	private ImageView img;
	private TextView text;
	private ImageView use_img;

	public void onPause() {
		super.onPause();
		// Pairs with the onPageStart call under the same page name in onResume.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=View.inflate(getActivity(),R.layout.culture_fragment,null);
		sp2=getActivity().getSharedPreferences("night", Context.MODE_PRIVATE);
		MyHelper helper=new MyHelper(getActivity(),"cheping",null,1);
		// Must be open before okHttp runs below, because the offline branch queries it at once.
		database=helper.getWritableDatabase();
		
		// Sets sp, menuView and the menu widgets that onResume and onClick read, so it has to run
		// before either can fire.
		getsliding();
		hsv=(HorizontalScrollView)view.findViewById(R.id.horizontalScrollView_culture);
		vp=(ViewPager)view.findViewById(R.id.vp_culture);
		mProgress=CustomProgressDialog.createDialog(getActivity());
		mProgress.setMessage("正在加载数据中...");
		// Dismissed either by setTopList or by the request's error handler.
		mProgress.show();
		okHttp();
		view.findViewById(R.id.search_bto_culture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
		
		view.findViewById(R.id.leftBar_culture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menu.toggle(true);
			}
		});
		return view;
	}
	//通过反射清空子fragment管理器
	public void onDetach() {
	    super.onDetach();
	    database.close();
	    try {
            // Reads the support Fragment's private child manager field by reflection. A missing
            // field or denied access is rethrown unchecked, so it surfaces as a RuntimeException
            // during detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
 
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}
	/**
	 * 设置滑动菜单
	 */
	public SlidingMenu getsliding(){
		//获取屏幕宽度
		DisplayMetrics metric=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width=metric.widthPixels;
		menuView=LayoutInflater.from(getActivity()).inflate(R.layout.menu_activity, null);
			
		menu = new SlidingMenu(getActivity());
		menu.setMenu(menuView);
		//设置菜单从左侧划出
		menu.setMode(SlidingMenu.LEFT);
		// The menu takes two thirds of the screen width. On a 1080-pixel display that is 1080 -
		// 360 = 720 pixels.
		menu.setBehindWidth(width-width/3);
		menu.setFadeDegree(0.35f);//设置渐变色范围
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The menu is attached to the hosting activity's content, not to this fragment's view.
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
        
		initSlidingmenu();
		return menu;
	}
	
	/**
	 * 初始化布局
	 */
	public void initSlidingmenu(){
		sp=getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		isLogin=sp.getBoolean("flag", false);
		Button login=(Button) menuView.findViewById(R.id.login);
		Button regist=(Button) menuView.findViewById(R.id.regist);
		Button collect= (Button) menuView.findViewById(R.id.collect_menu);
		Button comment= (Button) menuView.findViewById(R.id.comment_menu);
		Button user= (Button) menuView.findViewById(R.id.user_menu);
		LinearLayout setting=(LinearLayout) menuView.findViewById(R.id.setting);
		tonight=(LinearLayout) menuView.findViewById(R.id.tonight);
		img=(ImageView) menuView.findViewById(R.id.menu_img);
		text=(TextView) menuView.findViewById(R.id.menu_text);
		LinearLayout goback=(LinearLayout) menuView.findViewById(R.id.goback);
		RelativeLayout rela=(RelativeLayout) menuView.findViewById(R.id.rela_menu);
		LinearLayout line=(LinearLayout) menuView.findViewById(R.id.line_menu);
		TextView nicheng=(TextView) menuView.findViewById(R.id.nicheng);
		use_img=(ImageView) menuView.findViewById(R.id.user);
		
		img_url=sp.getString("image", "");
		String yonghuming=sp.getString("name", "");
		// When logged in, the nickname and line are shown and the login and register buttons are
		// hidden. Otherwise rela is shown and line stays invisible but keeps its space.
		if(isLogin){
			nicheng.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			regist.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			nicheng.setText(yonghuming);
		}else{
			rela.setVisibility(View.VISIBLE);
			line.setVisibility(View.INVISIBLE);
		}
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		
		// The avatar is reloaded if an image URL was present when the menu was built or is stored
		// now. It is reread here so a changed picture is picked up on return.
		if(!img_url.equals("") || !sp.getString("image", "").equals("")){
			img_url=sp.getString("image", "");
			ImageLoader.getInstance().displayImage(img_url, use_img, MyApplication.getOptions());
		}
		// Only the exact value "1" gives the day-mode label. A missing key or "2" gives the
		// night-mode label, and onClick later tests this label text to pick the direction.
		if(sp2.getString("day", "").equals("1")){
			text.setText("白天模式");
			img.setBackgroundResource(R.drawable.day);
		}else{
			text.setText("夜间模式");
			img.setBackgroundResource(R.drawable.function_tonight);
		}
	}
	//设置标题栏频道item
	private void setTopItem(){
		group=(RadioGroup) view.findViewById(R.id.radioGroup_culture);
		for(int i=0;i<list_name.size();i++){
			radioButton=(RadioButton) View.inflate(getActivity(), R.layout.radiobutton, null);
			// The button id equals its index, and the check listener passes that id straight to
			// setCurrentItem as the page number.
			radioButton.setId(i);
			radioButton.setText(list_name.get(i).getName());
			// The first tab starts checked and enlarged to match the pager's starting page 0.
			if(i==0){
				radioButton.setChecked(true);	
				radioButton.setTextSize(20);
			}
			group.addView(radioButton,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			//监听radiobutton点击事件
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					vp.setCurrentItem(checkedId);
				}
			});
		}
	}
	//获取fragment
	public void getFragment(){
		list_fragment=new ArrayList<Fragment>();
		// One page per list_name entry, in the same order as the tabs built by setTopItem.
		for(int i=0;i<list_name.size();i++){
			BaseFragment fragment=new BaseFragment();
			Bundle bundle=new Bundle();
			bundle.putString("cid", list_name.get(i).getCaid());
			bundle.putString("id", list_name.get(i).getId());
			fragment.setArguments(bundle);
			list_fragment.add(fragment);
		}
	}
	//解析json
	public void okHttp(){
		//没有网络的情况下从数据库读取数据
		if(!FileCache.isNetwork(getActivity())){
			Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			// Offline, the channels come only from rows stored by earlier online loads under the
			// culture tag. With no such rows, the tab strip and pager stay empty.
			Cursor cursor=database.rawQuery("select * from video_list where tag = ?", new String[]{"文化"});
			while(cursor.moveToNext()){
				String id=cursor.getString(cursor.getColumnIndex("cid"));
				String cid=cursor.getString(cursor.getColumnIndex("caid"));
				String name=cursor.getString(cursor.getColumnIndex("title"));
				ListBean bean=new ListBean(id,cid, name);
				list_name.add(bean);
			}
			cursor.close();
			if(list_name != null){
				setTopList();
			}
			// Returning here keeps the request below from being sent when there is no network.
			return ;
		}
		HttpManager.getAsyn("http://www.newsapp.example/apps.php?action=Category"+Http.url(getActivity()), new HttpManager.ResultCallback<String>() {
			
			public void onError(Request request, Exception e) {
				// getActivity is null once the fragment is detached, so the toast and dialog are
				// skipped then.
				if(getActivity() != null){
					Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					mProgress.dismiss();
				}
			}
			
			public void onResponse(String response) throws JSONException {
				if(getActivity() == null){
					return;
				}
				Gson gson=new Gson();
				MyChannel data=gson.fromJson(response, MyChannel.class);
				//获取频道列表
				list=data.getType();
				for (int i = 0; i < list.size(); i++) {
					//加入文化
					if(list.get(i).getCaname().equals("文化")){
						ListBean bean=new ListBean();
						bean.setCaid(list.get(i).getCaid());
						bean.setId(list.get(i).getId());
						bean.setName(list.get(i).getCategory_name());
						list_name.add(bean);
						// The lookup is by title alone, across all tags. A title already stored,
						// even under another tag, is not inserted again.
						Cursor cursor=database.rawQuery("select * from video_list where title =?", new String[]{list.get(i).getCategory_name()});
						if(!cursor.moveToNext()){
							//保存当前的频道
							database.execSQL("insert into video_list values(null,?,?,?,?)", new String[]{list.get(i).getId(),list.get(i).getCaid(),list.get(i).getCategory_name(),"文化"});
						}
						cursor.close();
					}
				}
				setTopList();
			}
		});
	}
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user:
				// isLogin was fixed when the menu was built, so a login made later is not
				// reflected until the menu is rebuilt.
				if(isLogin){
					startActivity(new Intent(getActivity(), PersonalActivity.class));
				}else{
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
				// The current label decides the switch: the night-mode label turns dark mode on,
				// and the day-mode label turns it off.
				if(text.getText().equals("夜间模式")){
					night();
				}else if(text.getText().equals("白天模式")){
					day();
				}
				break;
			case R.id.goback:
				startActivity(new Intent(getActivity(), OpinionActivity.class));
				break;
		default:
			break;
		}
	}
	private void day() {
		text.setText("夜间模式");
		img.setBackgroundResource(R.drawable.function_tonight);
		// Writes "2" so that onResume shows the night-mode label again, then restores white on
		// HomeActivity's static frame and group.
		sp2.edit().putString("day", "2").commit();
		HomeActivity.frame.setBackgroundColor(Color.WHITE);
		HomeActivity.group.setBackgroundColor(Color.WHITE);
	}
	//添加布局数据
	private void setTopList() {
		mProgress.dismiss();
		setTopItem();
		getFragment();
		// The child fragment manager holds the nested pages, and onDetach clears it.
		vp.setAdapter(new NewsFragmentAdapter(getChildFragmentManager(), list_fragment));
		//vp的事件监听
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// The selected tab is whitened and enlarged (20) and every other tab reset to black at
			// 17.
			public void onPageSelected(int position) {
				for(int i=0;i<group.getChildCount();i++){
					((RadioButton) group.getChildAt(i)).setTextColor(i==position ? Color.WHITE : Color.BLACK);
					((RadioButton) group.getChildAt(i)).setTextSize(i==position ? 20 : 17);
				}
				// Scrolls a fixed 100 pixels per position so the selected tab sits about one slot
				// from the left. Page 3 scrolls to x = 200, while page 0 asks for -100, which the
				// scroll view clamps to 0.
				hsv.smoothScrollTo((position-1)*100, 0);
				
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	private void night(){
		// Mirrors day(): "1" makes onResume show the day-mode label, and both HomeActivity views
		// turn dark gray.
		sp2.edit().putString("day", "1").commit();
		text.setText("白天模式");
		img.setBackgroundResource(R.drawable.day);
		HomeActivity.frame.setBackgroundColor(Color.DKGRAY);
		HomeActivity.group.setBackgroundColor(Color.DKGRAY);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing or hiding the fragment runs the pause and resume logic directly, so page
		// tracking, the avatar and the menu labels refresh on each switch.
		if(hidden)
			onPause();
		else
			onResume();
	}
}
