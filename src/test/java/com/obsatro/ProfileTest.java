/*
 * Drives the personal-centre screen end to end under Robolectric, against the backend that
 * TestHost starts and points the HTTP proxy at. Each test registers and logs in its own phone
 * number through AccountTest's helpers, opens PersonalActivity, and checks its views along with
 * what the server and the shared preferences hold afterwards. The tests cover saving edited fields
 * on back and logging out, replacing the avatar from the gallery or the camera through a crop
 * request, keeping the profile through network failures, and moving the account to a new phone
 * number after two SMS codes. The private helpers read a TextView, open the avatar dialog and
 * answer the crop request, while the nested Media provider supplies the camera request's content
 * Uri.
 */
package com.obsatro;

import static com.obsatro.AccountTest.click;
import static com.obsatro.AccountTest.login;
import static com.obsatro.AccountTest.menu;
import static com.obsatro.AccountTest.next;
import static com.obsatro.AccountTest.open;
import static com.obsatro.AccountTest.prefs;
import static com.obsatro.AccountTest.register;
import static com.obsatro.AccountTest.sms;
import static com.obsatro.AccountTest.toast;
import static com.obsatro.AccountTest.type;
import static com.obsatro.AccountTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.activity.AddressActivity;
import com.obsatro.activity.GetCodeActivity;
import com.obsatro.activity.GetIphoneActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.IphoneActivity;
import com.obsatro.activity.PersonalActivity;
import com.obsatro.cheping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** The personal centre (profile, avatar, log out) and the change of phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * Runs before each test. backend() also resets the proxy port after an earlier serverDown(),
	 * so one test left offline does not break the next.
	 */
	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void personalCentreSavesProfileOnBackAndLogsOut() {
		// Each test uses a number of its own, because the backend lives on across the tests of one
		// sandbox and a number already registered is refused, as the change-of-phone test shows.
		register("13940000050", "n1394profile", "pw1394");
		login("13940000050", "pw1394", "登录成功");
		// Built through a controller rather than open() so the same activity can be paused and
		// resumed below; menu(R.id.user_menu) supplies the intent it starts with.
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class,
				menu(R.id.user_menu)).setup();
		PersonalActivity p = c.get();
		assertEquals("13940000050", text(p, R.id.update_iphone));
		type(p, R.id.my_name, "张三");
		type(p, R.id.my_ads, "人民路1号");
		type(p, R.id.my_emails, "zs@example.com");
		type(p, R.id.my_qq, "13941394");
		click(p, R.id.my_sex);
		// Picks the second entry of the gender dialog; it is checked below as the text shown in
		// my_sex.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(p, R.id.my_shengri);
		// Runs the main looper for 100 ms so the date dialog is showing before it is fetched as
		// the latest dialog.
		TestHost.idle(100);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May; the field reads 1990-5-20, with no
		// leading zeros on month or day.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(p, R.id.my_dizhi);
		// next(p) is the intent the region click started; the second row of the region list is
		// checked before it is clicked.
		AddressActivity region = open(AddressActivity.class, next(p));
		ListView list = (ListView) region.findViewById(R.id.address_list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("上海", ((TextView) row).getText().toString());
		list.performItemClick(row, 1, 1);
		assertTrue(region.isFinishing());
		// The picked region, gender and birthday are checked only after this pause and resume.
		c.pause().resume();
		assertEquals("上海", text(p, R.id.my_dizhi));
		assertEquals("女", text(p, R.id.my_sex));
		assertEquals("1990-5-20", text(p, R.id.my_shengri));

		// Pressing back is what saves: the success toast appears and the screen finishes.
		click(p, R.id.my_back);
		toast("修改成功");
		assertTrue(p.isFinishing());

		// opened again, it shows what the server now holds
		PersonalActivity again = open(PersonalActivity.class, menu(R.id.user_menu));
		// The reopened screen fills from the server asynchronously, so the test waits, for up to
		// ten seconds, for the name before checking the other fields.
		TestHost.until(() -> text(again, R.id.my_name).equals("张三"));
		assertEquals("女", text(again, R.id.my_sex));
		assertEquals("1990-5-20", text(again, R.id.my_shengri));
		assertEquals("人民路1号", text(again, R.id.my_ads));
		assertEquals("zs@example.com", text(again, R.id.my_emails));
		assertEquals("13941394", text(again, R.id.my_qq));

		// Logging out clears the login flag and the stored user name, yet gender stays in the
		// preferences, and home shows its login entry again.
		click(again, R.id.exit_login);
		HomeActivity home = open(HomeActivity.class, next(again));
		assertFalse(prefs().getBoolean("flag", false));
		assertEquals("", prefs().getString("usernames", ""));
		assertEquals("女", prefs().getString("gender", ""));
		assertEquals(View.VISIBLE, home.findViewById(R.id.login).getVisibility());
	}

	@Test
	public void newAvatarFromGalleryOrCameraIsCroppedUploadedAndShown() throws Exception {
		register("13940000060", "n1394avatar", "pw1394");
		login("13940000060", "pw1394", "登录成功");
		// The camera path writes faceImage.jpg on external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalActivity p = open(PersonalActivity.class, menu(R.id.user_menu));

		IntentForResult pick = photoChoice(p, R.id.choosePhoto);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The crop request must carry the gallery Uri itself.
		String red = crop(p, photo, Color.RED, prefs().getString("image", ""));

		// the phone's media store gives the camera a content Uri for the app's file Uri
		Robolectric.setupContentProvider(Media.class, "media");
		IntentForResult shot = photoChoice(p, R.id.takePhoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(Media.SCANNED, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result has no data; the crop that follows must name the file on external
		// storage instead.
		shadowOf(p).receiveResult(shot.intent, Activity.RESULT_OK, null);
		File file = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
		// Blue this time, and the stored URL must move off the red one.
		crop(p, Uri.fromFile(file), Color.BLUE, red);

		// a crop that gives no picture leaves the avatar as it is
		shadowOf(p).receiveResult(photoChoice(p, R.id.choosePhoto).intent, Activity.RESULT_OK, new Intent().setData(photo));
		// This crop result holds only return-data and no data bitmap; the view must still hold the
		// earlier bitmap drawable.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("return-data", true));
		assertTrue(((ImageView) p.findViewById(R.id.my_img)).getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * Covers three phases: a save that works, a save that fails, and a load that fails followed by
	 * back once the network is back.
	 */
	@Test
	public void profileIsNotLostNorEmptiedWhenTheNetworkFails() {
		register("13930005701", "n1393701", "pw1393");
		login("13930005701", "pw1393", "登录成功");
		PersonalActivity p = open(PersonalActivity.class, menu(R.id.user_menu));
		// Waits for the profile to arrive, marked by realname appearing in the preferences, before
		// typing over it.
		TestHost.until(() -> prefs().contains("realname"));
		type(p, R.id.my_name, "王五");
		click(p, R.id.my_back);
		toast("修改成功");
		// a save that fails is told
		PersonalActivity q = open(PersonalActivity.class, null);
		TestHost.until(() -> text(q, R.id.my_name).equals("王五"));
		// Points the proxy at port 1, so the save below fails.
		TestHost.serverDown();
		click(q, R.id.my_back);
		toast("网络连接失败,请检查网络");
		// a profile that never came is told, and back does not save the empty screen over it
		ShadowToast.reset();
		PersonalActivity r = open(PersonalActivity.class, null);
		toast("网络连接失败,请检查网络");
		// Back online before back is pressed, so a save of r's empty fields would reach the
		// server; the name still read on the last screen shows that no such save happened.
		TestHost.backend();
		click(r, R.id.my_back);
		TestHost.idle(500);
		PersonalActivity again = open(PersonalActivity.class, null);
		TestHost.until(() -> text(again, R.id.my_name).equals("王五"));
	}

	@Test
	public void changeOfPhoneMovesTheAccountToTheNewPhone() {
		register("13940000070", "n1394mobile", "pw1394");
		login("13940000070", "pw1394", "登录成功");
		PersonalActivity p = open(PersonalActivity.class, menu(R.id.user_menu));
		click(p, R.id.update_iphone);
		IphoneActivity old = open(IphoneActivity.class, next(p));
		// sms is given the old number and the click that asks for a code; wrong(code) is typed
		// first to see the rejection.
		String code = sms("13940000070", () -> click(old, R.id.get_iphone));
		type(old, R.id.iphone_get, wrong(code));
		click(old, R.id.next_iphone);
		toast("验证码错误");
		type(old, R.id.iphone_get, code);
		click(old, R.id.next_iphone);
		GetCodeActivity phone = open(GetCodeActivity.class, next(old));

		// The account's own number is refused as taken.
		type(phone, R.id.new_telcode, "13940000070");
		click(phone, R.id.next_code);
		toast("手机号已存在,请重新输入");
		type(phone, R.id.new_telcode, "13940000071");
		String code2 = sms("13940000071", () -> click(phone, R.id.next_code));
		GetIphoneActivity check = open(GetIphoneActivity.class, next(phone));
		type(check, R.id.new_tel, code2);
		click(check, R.id.next_tel);
		// The last step returns to the personal screen, and the preferences already hold the new
		// number.
		assertEquals(PersonalActivity.class.getName(), next(check).getComponent().getClassName());
		assertEquals("13940000071", prefs().getString("usernames", ""));

		// The old number no longer logs in, while the new one does with the same password.
		login("13940000070", "pw1394", "账号不存在");
		login("13940000071", "pw1394", "登录成功");
	}

	/** The phone's media provider: a file scan gives a content Uri. */
	public static class Media extends ContentProvider {
		/**
		 * The content Uri that every call returns, under EXTRA_STREAM; the camera request's
		 * EXTRA_OUTPUT must equal it.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/images/media/8");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, or NullPointerException if the id
	 * is not in the activity's views.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the avatar's bottom dialog and picks an entry: the picture request it starts. */
	private static IntentForResult photoChoice(PersonalActivity p, int entry) {
		click(p, R.id.update_img);
		// The entry lives in the bottom dialog that the avatar click just showed, so the latest
		// dialog is searched.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		// Takes the request off the started-for-result queue, so the next read sees the request
		// started after it, the crop.
		return shadowOf(p).getNextStartedActivityForResult();
	}

	/**
	 * Answers the crop request for the picture with a 320 x 320 one of that colour; checks it is
	 * uploaded (a new avatar URL serving that JPEG) and shown. Gives the avatar URL.
	 */
	private static String crop(PersonalActivity p, Uri picture, int color, String before) throws Exception {
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// return-data must be requested, since the answer below returns the bitmap in the data
		// extra.
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// Waits until the upload stores a URL that differs from before; a crop that left the old
		// URL would time out after ten seconds.
		TestHost.until(() -> !prefs().getString("image", "").equals(before));
		String url = prefs().getString("image", "");
		BufferedImage served;
		// Fetches the image from the stored URL, which goes through the HTTP proxy set to the
		// backend.
		try (InputStream in = new URL(url).openStream()) {
			served = ImageIO.read(in);
		}
		assertEquals(320, served.getWidth());
		// JPEG is lossy, so the centre pixel is compared with near() rather than for equality.
		assertTrue(near(color, served.getRGB(160, 160)));
		ImageView shown = (ImageView) p.findViewById(R.id.my_img);
		// The view may still show the previous drawable for a while, so the test waits until its
		// centre turns the new colour.
		TestHost.until(() -> {
			Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
			return near(color, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		});
		return url;
	}

	/**
	 * Each channel must differ by less than 24: pure red (255,0,0) matches (240,10,5), since 15,
	 * 10 and 5 are under 24, but not (200,0,0), since 55 is not.
	 */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}
}
