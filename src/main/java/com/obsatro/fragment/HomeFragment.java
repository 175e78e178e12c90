/*
 * Builds the home screen: a pull-to-refresh news list with an auto-scrolling image carousel as its
 * header, plus a left sliding menu with account links and a day/night switch. onCreateView sets up
 * the menu and list, then fetches the carousel ("yuelan") and the first list page ("AppIndex")
 * through okHttp. Each response is parsed with Gson into MyCarousel lists, saved through FileCache
 * and shown. Without a network, okHttp falls back to loadCacheList, which shows the saved copies.
 * The day/night choice lives in the "night" preferences under "day", where "1" means night and "2"
 * means day.
 */
package com.obsatro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsatro.activity.CollectionActivity;
import com.obsatro.activity.DetailsActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.LoginActivity;
import com.obsatro.activity.MyCommentActivity;
import com.obsatro.activity.OpinionActivity;
import com.obsatro.activity.PersonalActivity;
import com.obsatro.activity.RegistActivity;
import com.obsatro.activity.SearchActivity;
import com.obsatro.activity.SettingActivity;
import com.obsatro.adapter.HomeAdapter;
import com.obsatro.adapter.MyPagerAdapter;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.FileCache;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCarousel;
import com.obsatro.view.CustomProgressDialog;
import com.obsatro.view.XListView;
import com.obsatro.view.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 主页fragment
 */
public class HomeFragment extends Fragment implements IXListViewListener,
		OnClickListener {

	private ViewPager home_pager;

	/**
	 * Indicator views, one per carousel item, in the same order as dataView so a page index picks
	 * its dot.
	 */
	private List<View> dots;

	private LinearLayout dotcontain;

	private XListView xLv;
	private ImageView img, use_img;

	private View view, menuView;

	/**
	 * Carousel items; loadCacheList can set this to null when nothing was saved, so readers check
	 * for null first.
	 */
	private List<MyCarousel> dataView = new ArrayList<MyCarousel>();
	/**
	 * data is the page parsed from the latest list response; cacheData is the saved list shown
	 * when offline.
	 */
	private List<MyCarousel> data, cacheData;
	/**
	 * All list rows fetched so far across pages; it is handed to the adapter and read by the
	 * item-click handler, and onRefresh empties it.
	 */
	private List<MyCarousel> datas = new ArrayList<MyCarousel>();

	private HomeAdapter adapter;
	private CustomProgressDialog mProgress;
	/**
	 * Interval of the running carousel timer, kept so auto-scroll can restart with it after a
	 * drag.
	 */
	private long delay;
	/**
	 * Index of the currently highlighted dot, reset to the normal look on the next page change.
	 */
	private int olddotindex = 0;
	private String mCacheDir, mCacheDir_header;
	private ImageView search, img_slidingmenu;
	private Button user;
	private boolean isLogin;

	private SharedPreferences loginSp, nightSp;
	private String img_url, dayMode;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Set when the user starts dragging the carousel, so only an idle state that follows a drag
	 * restarts the timer.
	 */
	boolean stat = false;

	private TextView text;
	private LinearLayout tonight;
	private SlidingMenu menu;
	private List<ImageView> viewList;
	/**
	 * Page number of the last list page requested; 1 is the first page.
	 */
	private int count = 1;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * TimerTask runs off the main thread, so it only sends message 0 here, and this handler
	 * advances the carousel one page with a smooth scroll.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				home_pager.setCurrentItem(home_pager.getCurrentItem() + 1, true);
				break;

			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The image loader is set up before onResume uses it to show the user's avatar.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getActivity()));
		view = View.inflate(getActivity(), R.layout.main_fragment, null);

		// Carousel and list are cached in separate files so each can be restored on its own.
		mCacheDir = getActivity().getCacheDir().getPath() + File.separator
				+ "cheping_home";
		mCacheDir_header = getActivity().getCacheDir().getPath()
				+ File.separator + "cheping_header";
		search = (ImageView) view.findViewById(R.id.search);

		nightSp = getActivity().getSharedPreferences("night", Context.MODE_PRIVATE);
		dayMode = nightSp.getString("day", "");

		// Builds the menu first: the text and img views it looks up are needed by day() and
		// night() once data arrives.
		getsliding();
		img_slidingmenu = (ImageView) view.findViewById(R.id.leftBar);
		setXListView();

		// Dismissed by either okHttp callback or by loadCacheList.
		mProgress = CustomProgressDialog.createDialog(getActivity());
		mProgress.setMessage("正在加载数据中...");
		mProgress.show();

		// Offline, only the list call is made; its okHttp falls through to loadCacheList, which
		// restores the carousel as well.
		if (FileCache.isNetwork(getActivity())) {
			okHttp("yuelan", "");// 横向viewpager
			okHttp("AppIndex", "");// 列表数据
		} else {
			okHttp("AppIndex", "");
		}

		// 搜索
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});

		img_slidingmenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menu.toggle(true);
			}
		});

		return view;
	}

	// 侧边栏
	public SlidingMenu getsliding() {

		// Measures the screen so the menu can be sized from its width.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.menu_activity, null);

		menu = new SlidingMenu(getActivity());
		menu.setMenu(menuView);
		menu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑,还是左右都可以滑

		// The menu covers two thirds of the screen: on a 1080 px wide screen, 1080 - 360 = 720 px.
		menu.setBehindWidth(width - width / 3);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Places the menu around the host activity's content, so the whole screen slides, not just
		// this fragment.
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);

		initSlidingmenu();

		return menu;

	}

	/**
	 * Reads the login state once and sets the menu up to match: logged in shows the nickname and
	 * hides login and register; logged out shows the rela block and hides line while keeping its
	 * space. Every menu button is routed to this fragment's onClick.
	 */
	public void initSlidingmenu() {
		loginSp = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		isLogin = loginSp.getBoolean("flag", false);

		Button login = (Button) menuView.findViewById(R.id.login);
		Button regist = (Button) menuView.findViewById(R.id.regist);
		Button collect = (Button) menuView.findViewById(R.id.collect_menu);
		Button comment = (Button) menuView.findViewById(R.id.comment_menu);
		user = (Button) menuView.findViewById(R.id.user_menu);
		LinearLayout setting = (LinearLayout) menuView.findViewById(R.id.setting);
		tonight = (LinearLayout) menuView.findViewById(R.id.tonight);
		img = (ImageView) menuView.findViewById(R.id.menu_img);
		text = (TextView) menuView.findViewById(R.id.menu_text);

		LinearLayout goback = (LinearLayout) menuView.findViewById(R.id.goback);

		RelativeLayout rela = (RelativeLayout) menuView
				.findViewById(R.id.rela_menu);
		LinearLayout line = (LinearLayout) menuView
				.findViewById(R.id.line_menu);
		TextView nicheng = (TextView) menuView.findViewById(R.id.nicheng);
		use_img = (ImageView) menuView.findViewById(R.id.user);
		// onResume reads img_url, so this must run before the fragment resumes; onCreateView makes
		// sure of it through getsliding.
		img_url = loginSp.getString("image", "");
		String yonghuming = loginSp.getString("name", "");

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

	/**
	 * Requests one action from the server, with s as the k parameter: empty for the first page,
	 * the encoded page number for later ones. Http.url adds further query text. Without a network
	 * no request is made and the cached data is shown.
	 */
	public void okHttp(final String action, String s) {
		if (FileCache.isNetwork(getActivity())) {

			StringBuffer sb = new StringBuffer("http://www.carnews.example/apps.php?");

			sb.append("action=").append(action).append("&k=").append(s);

			HttpManager.getAsyn(sb.toString() + Http.url(getActivity()),
					new HttpManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							// The dialog is closed on every error so it never stays on screen.
							mProgress.dismiss();
							// A page past the last one (a code, not a list) ends here too; only a
							// failed request is told.
							if (e instanceof IOException && getActivity() != null) {
								Toast.makeText(getActivity(), "网络连接失败,请检查网络",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onResponse(String response)
								throws JSONException {
							// The user has left: nothing to show or save.
							if (getActivity() == null) {
								return;
							}
							// Both actions return a JSON array of MyCarousel, parsed with the same
							// TypeToken.
							Gson gson = new Gson();
							mProgress.dismiss();
							if (action == "yuelan") {
								dataView = gson.fromJson(
										response,
										new TypeToken<List<MyCarousel>>() {
										}.getType());

								// The carousel is saved for offline starts.
								FileCache.save(dataView, mCacheDir_header,
										getActivity());

								getImageViewList();
								// A header count of 1 means only the list's own pull header is
								// present, so the carousel header is added at most once; later
								// refreshes keep the header already there.
								if (xLv.getHeaderViewsCount() == 1) {
									if (dataView != null) {
										setHeaderView();
									}
								}

							} else {
								data = gson
										.fromJson(
												response,
												new TypeToken<List<MyCarousel>>() {
												}.getType());
								// Each page is appended, so load-more grows the list; onRefresh
								// empties datas first.
								datas.addAll(data);

								// Only a list page that arrives while no adapter exists is written
								// to the cache; later pages just update the adapter with the whole
								// accumulated list.
								if (adapter == null) {
									FileCache.save(data, mCacheDir,
											getActivity());
									adapter = new HomeAdapter(getActivity(),
											datas, "");

									xLv.setAdapter(adapter);
								} else {
									adapter.upData(datas);
								}
								// Applies the stored mode again so the new rows are drawn in it.
								if (nightSp.getString("day", "").equals("1")) {
									night();
								} else {
									day();
								}

							}
							// The listener is set again on every response; each one reads from
							// datas.
							xLv.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// 跳转到详情页
									Intent intent = new Intent(getActivity(),
											DetailsActivity.class);
									// Positions from the click listener count the list's header
									// views: the pull header, and the carousel once setHeaderView
									// has added it.
									intent.putExtra("aid", datas.get(position - xLv.getHeaderViewsCount())
											.getId());
									intent.putExtra("url", datas.get(position - xLv.getHeaderViewsCount())
											.getPic());
									intent.putExtra("title", datas.get(position - xLv.getHeaderViewsCount())
											.getTitle());
									intent.putExtra("cid", "cid");
									startActivity(intent);
								}

							});

						}
					});
		} else {
			loadCacheList();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadCacheList() {
		Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT)
				.show();

		mProgress.dismiss();

		dataView.clear();
		// FileCache.load may give null when nothing was saved; both results are checked before
		// use.
		dataView = (List<MyCarousel>) FileCache
				.load(mCacheDir_header, getActivity());
		cacheData = (List<MyCarousel>) FileCache.load(mCacheDir, getActivity());
		if (xLv.getHeaderViewsCount() == 1) {
			if (dataView != null) {
				getImageViewList();
				setHeaderView();
			}
		}

		if (cacheData != null) {
			adapter = new HomeAdapter(getActivity(), cacheData, "");

			xLv.setAdapter(adapter);
			xLv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 跳转到详情页
					Intent intent = new Intent(getActivity(),
							DetailsActivity.class);
					// Cached rows use the same offset as the network path: the header count, one
					// more when a saved carousel was shown.
					intent.putExtra("aid", cacheData.get(position - xLv.getHeaderViewsCount()).getId());
					intent.putExtra("url", cacheData.get(position - xLv.getHeaderViewsCount()).getPic());
					intent.putExtra("title", cacheData.get(position - xLv.getHeaderViewsCount()).getTitle());
					intent.putExtra("cid", "cid");
					startActivity(intent);
				}

			});

		}
		if (nightSp.getString("day", "").equals("1")) {
			night();
		} else {
			day();
		}

	}

	/**
	 * Both pull modes are on, and this fragment receives onRefresh and onLoadMore.
	 */
	public void setXListView() {
		xLv = (XListView) view.findViewById(R.id.xListView);
		xLv.setPullLoadEnable(true);
		xLv.setPullRefreshEnable(true);
		xLv.setXListViewListener(this);

	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (FileCache.isNetwork(getActivity())) {

					// Both lists are cleared before reloading, so that new results replace the old
					// ones instead of being appended. dataView is null after an offline start with
					// no saved carousel.
					if (dataView != null) {
						dataView.clear();
					}
					datas.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// The next load-more after a refresh asks for page 2 again.
					count = 1;

					okHttp("yuelan", "");
					okHttp("AppIndex", "");
					onLoad();

				} else {
					onLoad();
					Toast.makeText(getActivity(), "网络连接失败,请检查网络",
							Toast.LENGTH_SHORT).show();
				}

			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (FileCache.isNetwork(getActivity())) {

					// The page number starts at 1, so the first load-more asks for page 2.
					// onRefresh sets it back to 1.
					count++;
					okHttp("AppIndex", setConvert(count));
					onLoad();
				} else {
					onLoad();
					Toast.makeText(getActivity(), "网络连接失败,请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}

			// Passes the page number through RsaJiami.encryptByPublic, then percent-encodes '/',
			// '+' and '=' so the result survives as a query value, e.g. "a+b/c=" becomes
			// "a%2Bb%2Fc%3D".
			private String setConvert(int index) {

				return RsaJiami.encryptByPublic(index + "").replaceAll("/", "%2F").replaceAll("\\+",
						"%2B").replaceAll("=", "%3D");
			}

		}, 3000);
	}

	/**
	 * Each call creates a new Timer: the first tick comes after delay ms and then one every delay
	 * ms. The delay is stored so a restart after a drag uses the same interval.
	 */
	public void startViewPager(long delay) {
		this.delay = delay;
		// 利用定时器定时执行一个任务
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);

			}
		};
		// 开始任务
		timer.schedule(timerTask, delay, delay);

	}

	/**
	 * Makes one FIT_XY image view per carousel item; Picasso fills each one in later. It replaces
	 * viewList, which onPageSelected indexes.
	 */
	private List<ImageView> getImageViewList() {
		viewList = new ArrayList<ImageView>();
		for (int i = 0; i < dataView.size(); i++) {
			ImageView img = new ImageView(getActivity());
			img.setScaleType(ScaleType.FIT_XY);

			Picasso.with(getActivity()).load(dataView.get(i).getPic())
					.into(img);

			viewList.add(img);
		}
		return viewList;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (timer != null) {
			timer.cancel();
		}
		// Sets the support Fragment's private mChildFragmentManager field to null by reflection;
		// if the field is missing or cannot be set, this ends in a RuntimeException.
		try {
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
	 * Adds the carousel as a list header, which shifts list click positions by one more. The dots
	 * are built before the pager gets its adapter, auto-scroll starts at 3000 ms, and then the
	 * page listener is attached.
	 */
	public void setHeaderView() {
		View v = View.inflate(getActivity(), R.layout.home_pager, null);
		xLv.addHeaderView(v);

		home_pager = (ViewPager) v.findViewById(R.id.h_pager);
		dotcontain = (LinearLayout) v.findViewById(R.id.dots);
		getDots();
		MyPagerAdapter adapter = new MyPagerAdapter(getImageViewList());
		home_pager.setAdapter(adapter);

		startViewPager(3000);

		setViewPager();
	}

	// 初始化小圆点
	public void getDots() {
		// The first dot starts focused, which matches olddotindex starting at 0.
		dots = new ArrayList<View>();
		for (int i = 0; i < dataView.size(); i++) {
			View v = View.inflate(getActivity(), R.layout.dot, null);
			View view = v.findViewById(R.id.dot);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_foucs);
			}
			dots.add(view);
			dotcontain.addView(v);
		}
	}

	/**
	 * Keeps dots and the click target in step with the page shown, and pauses auto-scroll while
	 * the user drags.
	 */
	private void setViewPager() {
		home_pager.setOnPageChangeListener(new OnPageChangeListener() {

			private String id;
			private String title;
			private String url;

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// With no carousel data (a refresh has cleared it) there is no item for the page.
				if (dataView == null || dataView.size() == 0) {
					return;
				} else {
					// Page indices keep growing as the timer advances, so they are wrapped onto
					// the items: with 5 items, page 7 maps to item 2.
					position = position % dataView.size();

					dots.get(olddotindex).setBackgroundResource(
							R.drawable.dot_normal);
					dots.get(position % dataView.size()).setBackgroundResource(
							R.drawable.dot_foucs);
					olddotindex = position;

					// Kept in the listener's fields so the click handler below opens the item now
					// showing.
					id = dataView.get(position).getId();
					title = dataView.get(position).getTitle();
					url = dataView.get(position).getPic();
				}
				// The image's click listener is set each time its page is selected, using the
				// values just stored.
				viewList.get(position).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 跳转到详情页
								Intent intent = new Intent(getActivity(),
										DetailsActivity.class);
								intent.putExtra("aid", id);
								intent.putExtra("cid", "9");
								intent.putExtra("title", title);
								intent.putExtra("url", url);
								startActivity(intent);
							}
						});

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// Dragging stops the timer so auto-scroll doesn't fight the user; a new timer
				// starts only once the drag ends at idle.
				case ViewPager.SCROLL_STATE_DRAGGING:
					timer.cancel();
					stat = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if (stat) {
						startViewPager(delay);
					}
					stat = false;
					break;

				}

			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	public void onLoad() {
		xLv.stopRefresh();
		xLv.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = df.format(new Date(System.currentTimeMillis()));
		xLv.setRefreshTime(nowTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			Intent comment = new Intent(getActivity(),
					MyCommentActivity.class);
			startActivity(comment);
			break;
		case R.id.user:
			// isLogin is read only when the menu is set up, so this branch follows that state.
			if (isLogin) {
				Intent userCenter = new Intent(getActivity(),
						PersonalActivity.class);
				startActivity(userCenter);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_menu:
			Intent userCenter = new Intent(getActivity(),
					PersonalActivity.class);
			startActivity(userCenter);
			break;
		case R.id.setting:
			Intent intent = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.tonight:
			// The label names the mode it would switch to: "夜间模式" is shown in day mode, so tapping
			// it turns night on.
			if (text.getText().equals("夜间模式")) {
				night();
			} else if (text.getText().equals("白天模式")) {
				day();
			}
			break;
		case R.id.goback:
			Intent i = new Intent(getActivity(),OpinionActivity.class);
			startActivity(i);
			break;
		}
	}

	@SuppressLint("NewApi")
	private void day() {
		text.setText("夜间模式");
		img.setBackgroundResource(R.drawable.function_tonight);
		nightSp.edit().putString("day", "2").commit();
		HomeActivity.frame.setBackgroundColor(Color.WHITE);
		HomeActivity.group.setBackgroundColor(Color.WHITE);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores "1", makes the host activity's frame and group dark gray and redraws the list rows.
	 */
	private void night() {
		nightSp.edit().putString("day", "1").commit();
		text.setText("白天模式");
		img.setBackgroundResource(R.drawable.day);

		HomeActivity.frame.setBackgroundColor(Color.DKGRAY);
		HomeActivity.group.setBackgroundColor(Color.DKGRAY);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		
		// Redraws the rows in case the mode or data changed while away.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// The avatar is only reloaded if an image URL was stored when the menu was set up; the URL
		// is read again so a newer one is shown.
		if (!img_url.equals("")) {
			img_url = loginSp.getString("image", "");
			ImageLoader.getInstance().displayImage(img_url, use_img,
					MyApplication.getOptions());
		}
		// The label follows the stored mode, which any tab's switch may have changed.
		if (nightSp.getString("day", "").equals("1")) {
			text.setText("白天模式");
			img.setBackgroundResource(R.drawable.day);
		} else {
			text.setText("夜间模式");
			img.setBackgroundResource(R.drawable.function_tonight);
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			this.onPause();
		}
	}

}
