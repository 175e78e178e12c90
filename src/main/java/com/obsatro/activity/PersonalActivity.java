/*
 * Shows and edits the signed-in user's profile, backed by the "login" preferences and a remote
 * profile service. On create it lays out the views, applies the day or night colours, then fetches
 * the profile; the response is written into preferences and read back into the fields. Going back
 * gathers the fields and sends them to the service only if a profile was loaded, then closes the
 * screen. Avatar changes run gallery or camera, then the system cropper, then rounding, display
 * and a hex-encoded upload, all chained through onActivityResult by request code. Every credential
 * and field value goes through setConvert before it enters a URL.
 */
package com.obsatro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.MyCode;
import com.obsatro.model.Personal;
import com.obsatro.model.PersonalList;
import com.obsatro.view.DatePickerFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;

public class PersonalActivity extends Activity implements View.OnClickListener{

	/**
	 * Text fields for the profile; sex, birthday and dizhi are made non-focusable in initView so
	 * taps open a picker or another screen instead of the keyboard.
	 */
	private EditText name;
	private EditText sex;
	private EditText birthday;
	private EditText ads;
	private EditText dizhi;
	private EditText email;
	private EditText qq;
	private ImageView save_img;
	private String gender;
	private SharedPreferences sp;
	private SharedPreferences sp2;
	private String iphone;
	private TextView update_iphone;
	
	private TextView update_img;
	private Dialog dialog;
	private View inflate;
	private TextView choosePhoto;
	private TextView takePhoto;
	
	/**
	 * Request codes that onActivityResult switches on; they must stay distinct so each result
	 * reaches the right step of the avatar flow.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Name of the file on external storage that the camera writes to and that the camera result
	 * branch reads back.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	
	private String realname;
	private String shengri;
	private String address;
	private String country;
	private String myemail;
	private String myqq;
	
	/**
	 * Server gender code sent on save: "1" and "2" for the first and second labels of strarr, "0"
	 * for anything else.
	 */
	String sex1 = "0";
	
	private static final String GET = "http://www.profile-api.example/appprofile.php?";
	
	private String namecode;
	private String password;
	/**
	 * Set by the profile fetch callback; list staying null means no profile arrived, which
	 * suppresses saving on back.
	 */
	private PersonalList json;
	private Personal list;
	/**
	 * Order matters: index 0 maps to gender code "1" and index 1 to "2" when saving.
	 */
	private String[] strarr = {"男","女"};
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page and session opened in onResume.
		MobclickAgent.onPageEnd("PersonalActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		
		MyApplication.getInstance().addActivity(this);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		sp2 = getSharedPreferences("night", MODE_PRIVATE);
		iphone = sp.getString("iphone", "");
		
		namecode = sp.getString("usernames", "");
		password = sp.getString("userpasswords", "");
		
		// Views must be bound before the night-mode block and before the fetch, whose callback
		// writes into these fields.
		initView();
		// The "night" preferences hold "day"; only the exact value "1" selects dark colours, and
		// any other or missing value gives the light theme.
		if(sp2.getString("day", "").equals("1")){
			//夜间模式：根布局背景变为深灰，textview字体颜色改为浅灰
			findViewById(R.id.personal_screen).setBackgroundColor(Color.DKGRAY);
			((TextView) findViewById(R.id.shoujihao)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.base_textview)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.base)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.sc_name)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.sc_sex)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.sc_bir)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.sc_add)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.sc_country)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.sc_email)).setTextColor(Color.LTGRAY);
			((TextView) findViewById(R.id.sc_qq)).setTextColor(Color.LTGRAY);
			update_img.setTextColor(Color.LTGRAY);
			update_iphone.setTextColor(Color.LTGRAY);
		}else{
			//日间模式：根布局背景为白色，textview字体颜色为黑色
			findViewById(R.id.personal_screen).setBackgroundColor(Color.WHITE);
			((TextView) findViewById(R.id.shoujihao)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.base_textview)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.base)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.sc_name)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.sc_sex)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.sc_bir)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.sc_add)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.sc_country)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.sc_email)).setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.sc_qq)).setTextColor(Color.BLACK);
			update_img.setTextColor(Color.BLACK);
			update_iphone.setTextColor(Color.BLACK);
		}
		// Asynchronous; the form stays as initView left it until the response fills it.
		get_okHttp(setConvert(namecode),setConvert(password));
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		Button exit_login = (Button) findViewById(R.id.exit_login);
		Button update_pwd = (Button) findViewById(R.id.update_pwd);
		update_iphone = (TextView) findViewById(R.id.update_iphone);
		ImageView back = (ImageView) findViewById(R.id.my_back);
		update_img = (TextView) findViewById(R.id.update_img);
		save_img = (ImageView) findViewById(R.id.my_img);
		//加载头像
		ImageLoader.getInstance().displayImage(sp.getString("image", ""), save_img, MyApplication.getOptions());
		update_iphone.setText(iphone);
		name = (EditText) findViewById(R.id.my_name);
		sex = (EditText) findViewById(R.id.my_sex);
		birthday = (EditText) findViewById(R.id.my_shengri);
		ads = (EditText) findViewById(R.id.my_ads);
		dizhi = (EditText) findViewById(R.id.my_dizhi);
		email = (EditText) findViewById(R.id.my_emails);
		qq = (EditText) findViewById(R.id.my_qq);
		
		exit_login.setOnClickListener(this);
		update_iphone.setOnClickListener(this);
		update_pwd.setOnClickListener(this);
		update_img.setOnClickListener(this);
		back.setOnClickListener(this);
		
		sex.setOnClickListener(this);
		birthday.setOnClickListener(this);
		dizhi.setOnClickListener(this);
		
		sex.setFocusable(false);//不可编辑，允许点击事件，跳出性别弹窗
		birthday.setFocusable(false);//不可编辑，允许点击事件，跳出日历栏
		dizhi.setFocusable(false);//不可编辑，允许点击，获取选中地址数据
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonalActivity");
		MobclickAgent.onResume(this);
		//地址栏显示
		SharedPreferences sp_address = getSharedPreferences("address", MODE_PRIVATE);
		// Runs on every return to the front, so a value stored under "country" in the "address"
		// preferences while another screen was open appears here.
		dizhi.setText(sp_address.getString("country", ""));
		//加载头像
		ImageLoader.getInstance().displayImage(sp.getString("image", ""), save_img, MyApplication.getOptions());
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_back://返回
			// Every field is read and trimmed before saving so stray spaces are not sent.
			realname = name.getText().toString().trim();
			gender = sex.getText().toString().trim();
			shengri = birthday.getText().toString().trim();
			address = ads.getText().toString().trim();
			country = dizhi.getText().toString().trim();
			myemail = email.getText().toString().trim();
			myqq = qq.getText().toString().trim();
			
			// Gender is kept locally because the profile response is not used to fill it;
			// get_UserInfo reads it back from this key.
			sp.edit().putString("gender", gender).commit();
			
			if(gender.equals("男")){sex1 = "1";}
			else if(gender.equals("女")){sex1 = "2";}
			else{sex1 = "0";}
			
			//资料未取到时不保存，以免空值覆盖后台资料
			if (list != null) okHttp_Save(setConvert(namecode),setConvert(password),setConvert(realname),setConvert(sex1),setConvert(shengri),setConvert(country),
					setConvert(""),setConvert(""),
					setConvert(address),setConvert(myemail),setConvert(myqq));
			// The activity closes right after the request is queued; the reply arrives later.
			finish();
			break;

		case R.id.update_img://修改头像
			show();//弹出框
			break;
			
		case R.id.takePhoto://拍照
			// Without EXTRA_OUTPUT the camera may return only a thumbnail, and the result branch
			// below, which reads the file, would find nothing new.
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (hasSdcard()) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			// dialog is the sheet built by show(); these two cases can only fire from its buttons,
			// so it is non-null here.
			dialog.dismiss();
			break;
			
		case R.id.choosePhoto://图库
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			dialog.dismiss();
			break;
			
		case R.id.update_iphone://修改手机号
			startActivity(new Intent(PersonalActivity.this,IphoneActivity.class));
			break;

			
		case R.id.my_sex://选择性别
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(strarr, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any index other than 0 picks the second label.
					if(which==0){
						sex.setText(strarr[0]);
					}else{
						sex.setText(strarr[1]);
					}
					
				}
			});
			builder.show();
			break;
			
		case R.id.my_shengri://选择生日
			DatePickerFragment datePickerFrg = new DatePickerFragment(){
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					Log.d("DateSet", "选择的日期是："+year+"-"+(month+1)+"-"+day);
					// month is zero-based from the picker, hence +1; a pick of 2001, 0, 5 gives
					// "2001-1-5", without zero padding.
					birthday.setText(year+"-"+(month+1)+"-"+day);
				}
			};
			datePickerFrg.show(getFragmentManager(), "datePickerFrg");
			break;
			
		case R.id.my_dizhi://修改地址
			startActivity(new Intent(PersonalActivity.this,AddressActivity.class));
			break;
			
		case R.id.update_pwd://修改密码
			startActivity(new Intent(PersonalActivity.this,UpDatePasswordActivity.class));
			break;
			
		case R.id.exit_login:
			// The clear and the gender put are separate commits, so gender is the only key left
			// afterwards.
			sp.edit().clear().commit();//清除sp里的数据
			sp.edit().putString("gender", sex.getText().toString().trim()).commit();//保留性别
			startActivity(new Intent(PersonalActivity.this,HomeActivity.class));//跳转回首页
			break;
			
		}
	}
	
	/**
	 * 后台更新用户信息
	 */
	public void okHttp_Save(String name,String password,String real,String gend,String birthd,String guo,String province,String city,String addr,String emails,String qQ){
		// Arguments must already be converted; they are appended raw. The query order (name,
		// password, realname, email, gender, birthday, country, province, city, address, qq)
		// differs from the parameter order.
		StringBuffer sb = new StringBuffer(GET);
		sb.append("action=AppProfile");
		sb.append("&name=");
		sb.append(name);
		sb.append("&password=");
		sb.append(password);
		sb.append("&realname=");
		sb.append(real);
		sb.append("&email=");
		sb.append(emails);
		sb.append("&gender=");
		sb.append(gend);
		sb.append("&birthday=");
		sb.append(birthd);
		sb.append("&country=");
		sb.append(guo);
		sb.append("&province=");
		sb.append(province);
		sb.append("&city=");
		sb.append(city);
		sb.append("&address=");
		sb.append(addr);
		sb.append("&qq=");
		sb.append(qQ);
		HttpManager.getAsyn(sb.toString(), new HttpManager.ResultCallback<String>(){
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(PersonalActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) throws JSONException {
				// Any response, whatever its body, shows the success toast.
				Toast.makeText(PersonalActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				
			}
			
		});
	}
	
	//-----------------------修改头像--------------------------
	/**
	 * 判断是否可用sdcard存储
	 */
	public static boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; storage mounted read-only counts as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 使用系统裁剪工具进行图片裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// A null uri is only logged; the crop intent is still sent.
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪
		intent.putExtra("crop", "true");
		// 裁剪框宽高比例
		intent.putExtra("aspectX", 1);
		// 1:1 aspect ratio and 320 by 320 output keep the avatar square and small enough to come
		// back inside the result intent.
		intent.putExtra("aspectY", 1);
		// 裁剪后输出的图片大小
		intent.putExtra("outputX",320);
		intent.putExtra("outputY",320);
		// 返回裁剪后的数据
		intent.putExtra("return-data", true);
		// return-data true makes the cropper put the bitmap in the "data" extra that
		// setImageToView reads.
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * 上传图片
	 * @param data
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			//获取bitmap
			Bitmap photo = extras.getParcelable("data");
			//显示到头像（无图或圆角处理失败时不改头像）
			Bitmap rounded = getRoundedCornerBitmap(photo);
			if (rounded == null) return;
			save_img.setImageBitmap(rounded);
			//转换字符串
			String nsdata = sendPhoto(save_img);
			//bitmap回收
            if (photo != null && !photo.isRecycled()) {
            	// Only the source is recycled; the rounded copy stays live in save_img.
            	photo.recycle();
            }
            //上传到后台保存
           saveImag_Http(setConvert(namecode), setConvert(password), nsdata);
		}
	}
	
	/**
	 * 将ImageView中的图片转换成Hex字符串
	 * @param photo
	 * @return
	 */
	public String sendPhoto(ImageView photo) {
		// Assumes the drawable is a BitmapDrawable, as setImageBitmap above provides; other
		// drawable types would fail the cast.
		Drawable d = photo.getDrawable();
		//把drawable转成Bitmap
		Bitmap bitmap = ((BitmapDrawable)d).getBitmap();               
		//new一个存放字节数组的流
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		//压缩成JPEG写入流
		bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream);
		//将byte[]类型转换成16进制String 类型的函数
        return byte2hex(stream.toByteArray());
	}
	/**
	 * byte数组转hex
	 * @param b
	 * @return
	 */
	public String byte2hex(byte[] b) {
		// 一个byte为8位，可用两个十六进制位标识
		StringBuffer sb = new StringBuffer();
		// The result has exactly two characters per input byte.
		String tmp = null;
		for (int n = 0; n < b.length; n++) {
			// 整数转成十六进制表示
			tmp = Integer.toHexString(b[n] & 0XFF);
			// Single-digit values are padded: byte 10 gives "a", written as "0a", so every byte
			// stays two characters wide.
			if (tmp.length() == 1) {
				sb.append("0" + tmp);
			} else {
				sb.append(tmp);
			}
		}
		return sb.toString();
	}
	/**
	 * 上传图片后台，上传头像
	 * @param b
	 */
	public void saveImag_Http(String name,String pwd,String b){
		// Credentials travel in the query string, already converted; the hex image goes in the
		// POST parameter "pic".
		HttpManager.postAsyn("http://www.profile-api.example/appprofile.php?action=Profile&name="+name+"&password="+pwd, new HttpManager.ResultCallback<String>() {
			
			@Override
			public void onResponse(String response) throws JSONException {
				Gson g = new Gson();
				// The reply is parsed as MyCode; its picture path becomes the stored avatar
				// address under "image".
				MyCode code = g.fromJson(response, MyCode.class);
				sp.edit().putString("image",code.getPic_path()).commit();
				ImageLoader.getInstance().displayImage(sp.getString("image", ""), save_img, MyApplication.getOptions());
			}
			
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(PersonalActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
				// Reloading the stored address replaces the local preview with the last avatar the
				// server accepted.
				ImageLoader.getInstance().displayImage(sp.getString("image", ""), save_img, MyApplication.getOptions());
			}
		},new HttpManager.Param("pic",b));
		
	}
	//Bitmap转换成byte数组
	public static byte[] Bitmap2Bytes(Bitmap bm){
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument of 100 has no effect.
	    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    return baos.toByteArray();
	} 
	/**
	 * 圆角处理
	 * 
	 * @param sourceBitmap
	 * @return Bitmap
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap sourceBitmap) {
		try {
			// ARGB_8888 gives an alpha channel, so the cut corners can be transparent.
			Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(),
					sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Radius in pixels, not relative: on the 320 by 320 crop each corner arc uses 100 of
			// the 160 pixels to the centre, giving a rounded square rather than a circle.
			float roundPx = 100.0f;
			float roundPy = 100.0f;
			final Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			final RectF rectF = new RectF(rect);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, roundPx, roundPy, paint);
			// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the bitmap
			// is clipped to that shape.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(sourceBitmap, rect, rect, paint);
			return output;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			// Catching Error also covers OutOfMemoryError from createBitmap; every failure path
			// returns null.
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * RSA加密后对/、+、=进行转码
	 */
	private String setConvert(String value) {
		// A value of "a+b/c=" after the RsaJiami step becomes "a%2Bb%2Fc%3D"; order of the
		// replacements does not matter since none of them produces another's target character.
		return RsaJiami.encryptByPublic(value).replaceAll("/", "%2F").replaceAll("\\+", "%2B").replaceAll("=","%3D");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 未取消时处理返回结果
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 当选择图库图片
			case IMAGE_REQUEST_CODE:
				// Gallery pick: the chosen content uri goes to the cropper, whose result returns
				// with RESULT_REQUEST_CODE.
				startPhotoZoom(data.getData());
				break;
			
			case CAMERA_REQUEST_CODE:// 当选择拍照时调用
				// Storage is checked again because it may have been unmounted while the camera was
				// open.
				if (hasSdcard()) {
					// 相机拍照后的照片存储的路径
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);

					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(PersonalActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
				break;
				
			case RESULT_REQUEST_CODE:// 返回的结果
				if (data != null) {
					setImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 保存用户登陆信息
	 */
	public void save_Login_UserInfo(){
		// Needs list to be non-null; it is only called from the fetch callback right after list is
		// set.
		sp.edit().putString("realname", list.getRealname()).commit();
		sp.edit().putString("shengri", list.getBirthday()).commit();
		sp.edit().putString("address", list.getAddress()).commit();
		sp.edit().putString("myemail", list.getEmail()).commit();
		sp.edit().putString("myqq", list.getQq()).commit();
	}
	
	/**
	 * 取出用户登录信息
	 */
	public void get_UserInfo(){
		name.setText(sp.getString("realname", ""));//姓名
		// Gender comes from the key written on back or logout, not from the fetched profile.
		sex.setText(sp.getString("gender", ""));//性别
		//生日
		birthday.setText(sp.getString("shengri", ""));
		ads.setText(sp.getString("address", ""));//地址
		email.setText(sp.getString("myemail", ""));//邮箱
		qq.setText(sp.getString("myqq", ""));//QQ
	}
	
	/**
	 * 网络服务器获取用户信息
	 */
	public void get_okHttp(String n,String p){
		// The profile is requested with the converted name and password from the "login"
		// preferences.
		StringBuffer sb = new StringBuffer(GET);
		sb.append("action=user");
		sb.append("&name=");
		sb.append(n);
		sb.append("&password=");
		sb.append(p);
		HttpManager.getAsyn(sb.toString(), new HttpManager.ResultCallback<String>(){

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(PersonalActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) throws JSONException {
				Gson g = new Gson();
				// Setting list here is what later allows the back button to save.
				json = g.fromJson(response, PersonalList.class);
				list = json.getList();
				System.out.println(response);
				System.out.println(list.toString());
				// Storing first matters: get_UserInfo fills the form from preferences, not from
				// list.
				save_Login_UserInfo();//保存用户信息
				get_UserInfo();//查询用户信息
			}
			
		});
	}
	
	/**
	 * 弹出框
	 */
	public void show(){ 
		// A new dialog is built on each call and stored in the field that the takePhoto and
		// choosePhoto cases dismiss.
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		choosePhoto = (TextView) inflate.findViewById(R.id.choosePhoto);
		takePhoto = (TextView) inflate.findViewById(R.id.takePhoto);
		
		// The sheet's buttons share this activity's onClick, which handles them by view id.
		choosePhoto.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		
		dialog.setContentView(inflate);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// With bottom gravity, y moves the sheet 20 pixels up from the bottom edge.
		lp.y = 20; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		dialog.show(); 
	}


}
