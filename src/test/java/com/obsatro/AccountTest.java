/*
 * Robolectric tests that drive the account screens by typing into fields and clicking buttons,
 * then wait for the toast or the started activity the app answers with. Each test builds
 * activities from the intents the previous screen started, so a wrong target class fails in open.
 * Accounts are made through the real register screens with SMS codes read from the TestHost
 * backend, and the static helpers at the bottom are shared with ProfileTest. Login state is
 * checked in the "login" SharedPreferences file.
 */
package com.obsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.obsatro.activity.GetPwdActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.LastRegistActivity;
import com.obsatro.activity.LoginActivity;
import com.obsatro.activity.OpinionActivity;
import com.obsatro.activity.RegistActivity;
import com.obsatro.activity.UpDatePasswordActivity;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

/** Login, register, forgotten password, feedback; the server's codes as toasts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void loginStoresPreferencesAndReturnsHomeLoggedIn() {
		register("13940000020", "n1394login", "pw1394");
		LoginActivity login = open(LoginActivity.class, menu(R.id.login));
		// Each login click is checked in order: empty fields, an unknown number, a wrong password.
		// click resets the toasts, so each toast call waits for this click's own message.
		click(login, R.id.denglu);
		toast("用户名和密码不能为空");
		type(login, R.id.name, "13940000029");
		type(login, R.id.mima, "pw1394");
		click(login, R.id.denglu);
		toast("账号不存在");
		type(login, R.id.name, "13940000020");
		type(login, R.id.mima, "wrong");
		click(login, R.id.denglu);
		toast("密码错误");
		// None of the failed attempts may start another screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.mima, "pw1394");
		click(login, R.id.denglu);
		// next waits for the started intent, and open asserts that it targets HomeActivity before
		// building it.
		HomeActivity home = open(HomeActivity.class, next(login));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// A successful login saves the flag, the phone under two keys, the password, the nickname
		// and a picture path in the login file.
		SharedPreferences sp = prefs();
		assertTrue(sp.getBoolean("flag", false));
		assertEquals("13940000020", sp.getString("iphone", ""));
		assertEquals("13940000020", sp.getString("usernames", ""));
		assertEquals("pw1394", sp.getString("userpasswords", ""));
		assertEquals("n1394login", sp.getString("name", ""));
		assertTrue(sp.getString("image", "").contains("/pic/"));
		// the side menu shows the nickname instead of the login and register buttons
		click(home, R.id.leftBar);
		assertTrue(TestHost.texts(home).contains("n1394login"));
		assertEquals(View.GONE, home.findViewById(R.id.login).getVisibility());
	}

	@Test
	public void registerChecksPhoneAndCodeThenMakesTheAccount() {
		register("13940000011", "n1394taken", "pw1");
		RegistActivity regist = open(RegistActivity.class, menu(R.id.regist));
		type(regist, R.id.text_in, "13940000011");
		click(regist, R.id.get_in);
		toast("该手机号已注册");

		type(regist, R.id.text_in, "13940000010");
		// sms returns the newly sent code; wrong(code) then differs from it only in its first
		// digit.
		String code = sms("13940000010", () -> click(regist, R.id.get_in));
		type(regist, R.id.yanzhengma, wrong(code));
		click(regist, R.id.next);
		toast("验证码错误");
		type(regist, R.id.yanzhengma, code);
		click(regist, R.id.next);
		LastRegistActivity last = open(LastRegistActivity.class, next(regist));

		type(last, R.id.text_regist, "n1394taken");
		type(last, R.id.last_mima, "pw1394");
		click(last, R.id.last_regist);
		toast("用户名已存在");
		type(last, R.id.text_regist, "n1394reg");
		click(last, R.id.last_regist);
		LoginActivity login = open(LoginActivity.class, next(last));
		assertTrue(last.isFinishing());
		type(login, R.id.name, "13940000010");
		type(login, R.id.mima, "pw1394");
		click(login, R.id.denglu);
		next(login);
		assertEquals("n1394reg", prefs().getString("name", ""));
	}

	@Test
	public void forgottenPasswordIsReplacedAfterTheSmsCode() {
		register("13940000030", "n1394pwd", "old1394");
		LoginActivity login = open(LoginActivity.class, menu(R.id.login));
		click(login, R.id.wangjimima);
		UpDatePasswordActivity miss = open(UpDatePasswordActivity.class, next(login));
		type(miss, R.id.text_pwd, "13940000039");
		click(miss, R.id.get_pwd);
		toast("该手机号未注册");
		type(miss, R.id.text_pwd, "13940000030");
		String code = sms("13940000030", () -> click(miss, R.id.get_pwd));
		type(miss, R.id.get_yanzhengma, wrong(code));
		click(miss, R.id.next_pwd);
		toast("验证码错误");
		type(miss, R.id.get_yanzhengma, code);
		click(miss, R.id.next_pwd);
		GetPwdActivity pwd = open(GetPwdActivity.class, next(miss));

		click(pwd, R.id.ok);
		toast("密码不能为空");
		type(pwd, R.id.new_pwd, "new1394");
		click(pwd, R.id.ok);
		// After the new password is set, the app goes straight to HomeActivity, and from then on
		// only the new password logs in.
		assertEquals(HomeActivity.class.getName(), next(pwd).getComponent().getClassName());

		login("13940000030", "old1394", "密码错误");
		login("13940000030", "new1394", "登录成功");
	}

	@Test
	public void registerTellsOfAFailedNetwork() {
		RegistActivity regist = open(RegistActivity.class, null);
		type(regist, R.id.text_in, "13930005700");
		// With the server down, both the code request and the next step must end in the
		// network-failure toast.
		TestHost.serverDown();
		click(regist, R.id.get_in);
		toast("网络连接失败,请检查网络");
		click(regist, R.id.next);
		toast("网络连接失败,请检查网络");
		TestHost.backend();
		sms("13930005700", () -> click(regist, R.id.get_in));
		// the code's SMS is not sent: the countdown stops and the button may send again
		TestHost.serverDown();
		// Calls the activity's send method directly, with the number passed through setConvert and
		// the server down, after a code request has already started the countdown.
		regist.sendCode_Http(regist.setConvert("13930005700"));
		toast("网络连接失败,请检查网络");
		assertEquals("重新发送", ((TextView) regist.findViewById(R.id.get_in)).getText().toString());
	}

	@Test
	public void phoneWithoutAndroidIdStillGetsADeviceId() {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		new Http() {
			{
				// An anonymous subclass's initializer clears Http's uuid field, so getUDID has no
				// value held there and must still produce one with ANDROID_ID also unset.
				uuid = null;
			}
		};
		assertNotNull(Http.getUDID(app));
	}

	@Test
	public void feedbackRefusesEmptyTextAndStoresLongText() {
		register("13940000040", "n1394opinion", "pw1394");
		login("13940000040", "pw1394", "登录成功");
		OpinionActivity opinion = open(OpinionActivity.class, menu(R.id.goback));
		// The backend's feedback list must grow by one, and its new last entry must equal the
		// typed text, "& a=b" included.
		int before = TestHost.backend().feedback().size();
		click(opinion, R.id.send_opinion);
		assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());

		// well over one RSA block (117 bytes) of UTF-8
		String text = "详情页的字体在夜间模式下太暗，看不清楚；评论列表加载更多时偶尔重复出现同一条评论，"
				+ "希望能修复。另外建议增加按车型筛选文章的功能，谢谢！ & a=b";
		type(opinion, R.id.opinion, text);
		type(opinion, R.id.contact, "1394@example.com");
		click(opinion, R.id.send_opinion);
		toast("发送成功");
		assertTrue(opinion.isFinishing());
		assertEquals(before + 1, TestHost.backend().feedback().size());
		assertEquals(text, TestHost.backend().feedback().get(before));
	}

	// ---------------------------------------------------------------- helpers (also ProfileTest's)

	/** Makes an account through the register screens. */
	static void register(String phone, String nick, String password) {
		RegistActivity regist = open(RegistActivity.class, null);
		type(regist, R.id.text_in, phone);
		type(regist, R.id.yanzhengma, sms(phone, () -> click(regist, R.id.get_in)));
		click(regist, R.id.next);
		LastRegistActivity last = open(LastRegistActivity.class, next(regist));
		type(last, R.id.text_regist, nick);
		type(last, R.id.last_mima, password);
		click(last, R.id.last_regist);
		next(last);
	}

	/** Logs in on the login screen and waits for the toast. */
	static void login(String phone, String password, String toast) {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.name, phone);
		type(login, R.id.mima, password);
		click(login, R.id.denglu);
		toast(toast);
		// next is waited for only on success, since a failed login starts no screen.
		if (toast.equals("登录成功")) {
			next(login);
		}
	}

	/** Starts the app and clicks a side menu entry: the screen it starts. */
	static Intent menu(int entry) {
		// Builds a fresh HomeActivity on each call; the entry is clicked without opening the side
		// bar first.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, entry);
		return shadowOf(home).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A null intent builds the activity with a default one; otherwise the intent must target
		// the requested class.
		if (intent != null) {
			assertEquals(type.getName(), intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Reset before the click, so later toast checks see only the toasts this click caused.
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void toast(String text) {
		TestHost.until(() -> ShadowToast.showedToast(text));
	}

	static Intent next(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each next gives the following
		// started screen; the one-element array lets the lambda store it.
		TestHost.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The code texted to the phone when the action runs. */
	static String sms(String phone, Runnable action) {
		String old = TestHost.backend().lastSms(phone);
		action.run();
		// Waits until the phone's last SMS differs from the one seen before the action.
		// Objects.equals handles null, so a phone with no earlier SMS also works, and a second
		// request to the same phone yields its new code, not the old one.
		TestHost.until(() -> !Objects.equals(old, TestHost.backend().lastSms(phone)));
		return TestHost.backend().lastSms(phone);
	}

	static String wrong(String code) {
		// Changes only the first digit: "4821" becomes "9821" and "9821" becomes "0821", so the
		// result never equals the code.
		return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
	}

	static SharedPreferences prefs() {
		// The preferences file named login, where the tests find the saved session.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
	}
}
