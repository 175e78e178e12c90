/*
 * Hosts the main screen, where five radio buttons switch among five fragments that share one
 * frame. Each fragment is created the first time its tab is chosen; after that it is only hidden
 * and shown, so it keeps its state. At start-up ok_Http asks the server about a newer version. A
 * reply code of "1" leads to showUpdataDialog, and confirming runs downLoadApk on a worker thread.
 * The downloaded file reaches the installer only if isSignedLikeInstalledApp matches its package
 * name and signatures with this app. Exiting needs two back presses within two seconds.
 */
package com.obsatro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.fragment.CultureFragment;
import com.obsatro.fragment.HomeFragment;
import com.obsatro.fragment.NewsFragment;
import com.obsatro.fragment.TakeFragment;
import com.obsatro.fragment.VideoFragment;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyVersion;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	// 创建五个RadioButton
	public static RadioButton home_bto, video_bto, evalolution_bto, news_bto,
			culture_bto;
	public static ViewGroup group;
	public static FrameLayout frame;
	private FragmentManager fragmentManager;// fragment管理类的对象
	private HomeFragment homefragment;
	private VideoFragment videofragment;
	private TakeFragment takefragment;
	private NewsFragment newsfragment;
	private CultureFragment cultureFragment;
	/**
	 * Time of the last back press in milliseconds. It is 0 until the first press, so the first
	 * press only shows the hint.
	 */
	private long mExitTime; // 退出程序

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		group = (ViewGroup) findViewById(R.id.main_group);
		frame = (FrameLayout) findViewById(R.id.home_frame);
		MyApplication.getInstance().addActivity(this);
		// 获取Fragment管理类的对象
		fragmentManager = getSupportFragmentManager();
		// 设置默认的显示的fragment
		setDefaultFragment();

		initView();

		// /检查版本更新
		ok_Http();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long mNowTime = System.currentTimeMillis();// 获取本次按键时间
			// Example: a press at 10000 ms after one at 9000 ms gives 1000, which is not over
			// 2000, so the app exits. A gap of 2500 ms shows the hint again and restarts the
			// window.
			if ((mNowTime - mExitTime) > 2000) {// 比较两次按键时间差
				Toast toast = Toast.makeText(HomeActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT);
				toast.show();
				mExitTime = mNowTime;
			} else {// 退出程序
				System.exit(0);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Left empty without calling super, so no state is saved, including the fragment manager's. A
	 * recreated activity restores no old fragments, and setDefaultFragment adds a fresh home
	 * fragment.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Shows the home fragment in the frame and adds it on the first call. Hiding the others
	 * matters only if some already exist.
	 */
	private void setDefaultFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		if (homefragment == null) {

			homefragment = new HomeFragment();
			transaction.add(R.id.home_frame, homefragment).commit();
		} else {
			transaction.show(homefragment).commit();
		}

	}

	/*
	 * 初始化控件
	 */
	public void initView() {
		home_bto = (RadioButton) findViewById(R.id.home_bto);
		video_bto = (RadioButton) findViewById(R.id.video_bto);
		evalolution_bto = (RadioButton) findViewById(R.id.evalolution_bto);
		news_bto = (RadioButton) findViewById(R.id.news_bto);
		culture_bto = (RadioButton) findViewById(R.id.culture_bto);
		home_bto.setChecked(true);
		home_bto.setOnClickListener(this);
		video_bto.setOnClickListener(this);
		evalolution_bto.setOnClickListener(this);
		news_bto.setOnClickListener(this);
		culture_bto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction;
		// Every case hides all created fragments, then adds the chosen one if it is null or shows
		// it if it exists, all in one transaction. For example, home, then video, then home adds
		// video, then hides video and shows home, leaving two fragments in the frame.
		switch (v.getId()) {
		case R.id.home_bto:
			transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			if (homefragment == null) {

				homefragment = new HomeFragment();
				transaction.add(R.id.home_frame, homefragment).commit();

			} else {
				transaction.show(homefragment).commit();
			}
			break;
		case R.id.video_bto:
			transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			if (videofragment == null) {

				videofragment = new VideoFragment();
				transaction.add(R.id.home_frame, videofragment).commit();
			} else {
				transaction.show(videofragment).commit();
			}
			break;

		case R.id.evalolution_bto:
			transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			if (takefragment == null) {

				takefragment = new TakeFragment();
				transaction.add(R.id.home_frame, takefragment).commit();
			} else {
				transaction.show(takefragment).commit();
			}
			break;
		case R.id.news_bto:
			transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			if (newsfragment == null) {
				newsfragment = new NewsFragment();
				transaction.add(R.id.home_frame, newsfragment).commit();
			} else {
				transaction.show(newsfragment).commit();
			}

			break;
		case R.id.culture_bto:
			transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			if (cultureFragment == null) {
				cultureFragment = new CultureFragment();
				transaction.add(R.id.home_frame, cultureFragment).commit();
			} else {
				transaction.show(cultureFragment).commit();
			}
			break;
		}
	}

	/*
	 * 隐藏fragment 
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homefragment != null) {
			transaction.hide(homefragment);
		}
		if (videofragment != null) {
			transaction.hide(videofragment);
		}
		if (takefragment != null) {
			transaction.hide(takefragment);
		}
		if (newsfragment != null) {
			transaction.hide(newsfragment);
		}
		if (cultureFragment != null) {
			transaction.hide(cultureFragment);
		}
	}

	/**
	 * Download address from the last version reply with code "1"; the download thread reads it
	 * later.
	 */
	private String path;

	// / 设置公钥加密
	private String setConvert(String edition) {
		// 对版本号加密
		return RsaJiami.encryptByPublic(edition)
				// 分别对加密后的内容里面的斜线和加号进行替换
				.replaceAll("/", "%2F").replaceAll("\\+", "%2B")
				// 替换等于号
				.replaceAll("=", "%3D");
	}

	// /OkHttp的get请求
	public void ok_Http() {
		// setConvert encrypts and percent-escapes the version name before it goes into the edition
		// parameter; Http.url(this) is appended after it.
		HttpManager.getAsyn(
				"http://www.appserver.example/appdown.php?"
						+ "edition="
						+ setConvert(Http.getVersionName(this))
						+ Http.url(this), new HttpManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response)
							throws JSONException {
						System.out.println(response);
						Gson s = new Gson();
						MyVersion json = s.fromJson(response, MyVersion.class);
						if (json.getCode().equals("1")) {
							path = json.getPath();
							showUpdataDialog();
						}
					}
				});

	}

	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("检测到最新版本,请及时更新");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dialog = builer.create();
		dialog.show();

	}

	protected void downLoadApk() {
		// 进度条对话框
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// 下载过渡..
		new Thread() {
			public void run() {
				try {
					// Runs on this worker thread because getFileFromServer blocks on network and
					// file I/O. If external storage is not mounted the file is null, and
					// installApk rejects it. The 3000 ms sleep delays the installer after the
					// download ends.
					File file = getFileFromServer(path, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(HomeActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	// / 安装对话框......
	protected void installApk(File file) {
		if (!isSignedLikeInstalledApp(file)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验安装包的包名和签名与当前应用一致
	private boolean isSignedLikeInstalledApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects a file that cannot be parsed as a package, has no signatures, or declares a
		// different package name.
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			// Arrays.equals compares the arrays element by element in order, so both need the same
			// signatures in the same order. An empty installed array fails.
			return own != null && own.length > 0
					&& Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Downloads path into updata.apk in the external storage root and returns the file, or returns
	 * null if external storage is not mounted. The progress maximum comes from the response's
	 * content length, and progress advances with each chunk.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The 5000 ms limit applies only to connecting; no read timeout is set here.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"updata.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			// Reads up to 1024 bytes per pass. For a 2548-byte file, total goes 1024, 2048, then
			// 2548 when the last read returns 500.
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// Closes the file and the input streams even if a read or write throws; the
				// exception still reaches downLoadApk.
				fos.close();
				bis.close();
				is.close();
			}
			return file;

		} else {
			return null;
		}
	}

}
