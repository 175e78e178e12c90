/*
 * Robolectric tests of the side menu on all five tabs, logged in and logged out. Other tests cover
 * text size and cache clearing in settings, and the night mode switch that recolours screens. TABS
 * and BARS pair each tab button with its own menu bar button. The helpers from HomeListTest open a
 * menu entry and catch the started intent. Here open also builds the started screen. day reads the
 * stored mode, and label reads the switch's text from the shown menu.
 */
package com.obsatro;

import static com.obsatro.HomeListTest.list;
import static com.obsatro.HomeListTest.menu;
import static com.obsatro.HomeListTest.rows;
import static com.obsatro.HomeListTest.shown;
import static com.obsatro.HomeListTest.shownOrNull;
import static com.obsatro.HomeListTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsatro.activity.CollectionActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.LoginActivity;
import com.obsatro.activity.MyCommentActivity;
import com.obsatro.activity.OpinionActivity;
import com.obsatro.activity.PersonalActivity;
import com.obsatro.activity.RegistActivity;
import com.obsatro.activity.SettingActivity;
import com.obsatro.cheping.R;
import com.obsatro.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings, night mode and the side menu of each tab. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * TABS and BARS are parallel: BARS[t] is the button that opens the menu of tab TABS[t].
	 */
	static final int[] TABS = { R.id.home_bto, R.id.video_bto, R.id.evalolution_bto, R.id.news_bto,
			R.id.culture_bto };
	static final int[] BARS = { R.id.leftBar, R.id.leftBar_video, R.id.leftBar_review,
			R.id.leftBar_news, R.id.leftBar_culture };

	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void sideMenuOfEveryTabLeadsToTheAccountScreens() {
		HomeActivity home = start();
		int[] entries = { R.id.login, R.id.regist, R.id.collect_menu, R.id.comment_menu,
				R.id.setting, R.id.goback, R.id.user };
		// Parallel to entries. Logged out, the avatar entry user opens LoginActivity; logged in,
		// it opens PersonalActivity.
		Class<?>[] screens = { LoginActivity.class, RegistActivity.class, CollectionActivity.class,
				MyCommentActivity.class, SettingActivity.class, OpinionActivity.class,
				LoginActivity.class };
		for (int t = 0; t < TABS.length; t++) {
			home.findViewById(TABS[t]).performClick();
			// Before its bar is clicked, a tab's menu must not be shown.
			assertNull(shownOrNull(home, R.id.setting));
			for (int e = 0; e < entries.length; e++) {
				assertEquals("tab " + t + " entry " + e, screens[e].getName(),
						menu(home, BARS[t], entries[e]).getComponent().getClassName());
			}
			// logged out: no personal centre entry
			home.findViewById(BARS[t]).performClick();
			// Logged out, the menu must not show the personal centre entry.
			assertNull(shownOrNull(home, R.id.user_menu));
			home.findViewById(BARS[t]).performClick();
		}
	}

	@Test
	public void loggedInSideMenuShowsNicknameAndAvatarOnEveryTab() {
		// The login preferences are written before start, so every menu opens in the logged-in
		// state.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit().putBoolean("flag", true).putString("name", "车友1391")
				.putString("image", "http://www.carnews.example/pic/u1391.png").commit();
		HomeActivity home = start();
		for (int t = 0; t < TABS.length; t++) {
			home.findViewById(TABS[t]).performClick();
			home.findViewById(BARS[t]).performClick();
			assertEquals("车友1391", ((TextView) shown(home, R.id.nicheng)).getText().toString());
			assertNull(shownOrNull(home, R.id.login));
			assertNull(shownOrNull(home, R.id.regist));
			ImageView avatar = (ImageView) shown(home, R.id.user);
			// the server's picture (64 x 48) in place of the default avatar (48 x 48)
			TestHost.until(() -> {
				// The avatar counts as loaded once its drawable measures 64 by 48. The default one
				// is 48 by 48.
				Drawable d = avatar.getDrawable();
				return d != null && d.getIntrinsicWidth() == 64 && d.getIntrinsicHeight() == 48;
			});
			home.findViewById(BARS[t]).performClick();
			assertEquals(PersonalActivity.class.getName(),
					menu(home, BARS[t], R.id.user).getComponent().getClassName());
			assertEquals(PersonalActivity.class.getName(),
					menu(home, BARS[t], R.id.user_menu).getComponent().getClassName());
		}
	}

	@Test
	public void settingsTextSizeShowsInTheListAndClearingTheCacheDropsTheSavedLists() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class)
				.setup();
		HomeActivity home = c.get();
		XListView list = list(home);
		TestHost.until(() -> rows(list) == 10 && list.getHeaderViewsCount() == 2);
		int[] buttons = { R.id.small, R.id.middle, R.id.big };
		int[] sizes = { 12, 16, 20 };
		// Text sizes are compared in pixels, so the expected sp size is multiplied by
		// scaledDensity. At 1.5, 16 sp gives 24 px.
		float sp = home.getResources().getDisplayMetrics().scaledDensity;
		for (int i = 0; i < buttons.length; i++) {
			SettingActivity settings = open(home, R.id.leftBar, R.id.setting, SettingActivity.class);
			// On reopening, settings must still check the size chosen in the previous round.
			if (i > 0) {
				assertTrue(((RadioButton) settings.findViewById(buttons[i - 1])).isChecked());
			}
			settings.findViewById(buttons[i]).performClick();
			settings.findViewById(R.id.setting_back).performClick();
			assertTrue(settings.isFinishing());
			// Pausing and resuming home must apply the new size to the list's titles.
			c.pause().resume();
			TestHost.idle(100);
			assertEquals(sizes[i] * sp, ((TextView) list.findViewById(R.id.title)).getTextSize(),
					0.01);
		}
		// a channel tab's list cache, then clear the cache from that tab's menu
		home.findViewById(R.id.evalolution_bto).performClick();
		// Opening the 评测 tab must create the cheping_cache database file before the cache is
		// cleared.
		TestHost.until(() -> home.getDatabasePath("cheping_cache").exists());
		SettingActivity settings = open(home, R.id.leftBar_review, R.id.setting,
				SettingActivity.class);
		settings.findViewById(R.id.clear_text).performClick();
		assertEquals("缓存清空了!", ShadowToast.getTextOfLatestToast());
		assertFalse(home.getDatabasePath("cheping_cache").exists());
		// offline, the home tab has no saved lists left
		TestHost.phone(false);
		// The activity built offline must find no saved home list: only the pull header and no
		// adapter.
		XListView offline = list(Robolectric.buildActivity(HomeActivity.class).setup().get());
		assertEquals(1, offline.getHeaderViewsCount());
		assertNull(offline.getAdapter());
	}

	@Test
	public void nightSwitchRecoloursTheScreensThatOpenInTheStoredMode() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class)
				.setup();
		HomeActivity home = c.get();
		XListView list = list(home);
		TestHost.until(() -> rows(list) == 10 && list.getHeaderViewsCount() == 2);
		home.findViewById(R.id.leftBar).performClick();
		assertEquals("夜间模式", label(home));
		// The tonight switch flips the label from 夜间模式 to 白天模式.
		shown(home, R.id.tonight).performClick();
		assertEquals("白天模式", label(home));
		home.findViewById(R.id.leftBar).performClick();
		// The stored "day" value is "1" after switching to night and "2" after switching back.
		assertEquals("1", day());
		assertEquals(Color.DKGRAY, colour(HomeActivity.frame));
		assertEquals(Color.DKGRAY, colour(HomeActivity.group));
		TestHost.idle(100);
		// In night mode the list titles turn to 0xFFCCCCCC.
		assertEquals(0xFFCCCCCC, ((TextView) list.findViewById(R.id.title)).getCurrentTextColor());
		// screens opened now are dark, and the home screen stays so when it comes back
		SettingActivity settings = open(home, R.id.leftBar, R.id.setting, SettingActivity.class);
		// Screens opened after the switch read the stored mode and start with a dark background.
		assertEquals(Color.DKGRAY, colour(settings.findViewById(R.id.setting_screen)));
		LoginActivity login = open(home, R.id.leftBar, R.id.login, LoginActivity.class);
		assertEquals(Color.DKGRAY, colour(login.findViewById(R.id.login_screen)));
		// Once home is paused and resumed, its menu must still offer 白天模式.
		c.pause().resume();
		home.findViewById(R.id.leftBar).performClick();
		assertEquals("白天模式", label(home));
		home.findViewById(R.id.leftBar).performClick();
		// a new start opens dark; another tab's switch turns the day back
		HomeActivity again = start();
		// A newly started home opens in the stored night mode. HomeActivity.frame and group are
		// static views.
		assertEquals(Color.DKGRAY, colour(HomeActivity.frame));
		again.findViewById(R.id.video_bto).performClick();
		again.findViewById(R.id.leftBar_video).performClick();
		assertEquals("白天模式", label(again));
		// Switching from another tab's menu must turn the day back for the whole app.
		shown(again, R.id.tonight).performClick();
		assertEquals("夜间模式", label(again));
		assertEquals("2", day());
		assertEquals(Color.WHITE, colour(HomeActivity.frame));
		assertEquals(Color.WHITE, colour(HomeActivity.group));
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> T open(HomeActivity home, int bar, int entry,
			Class<T> screen) {
		// Opens the entry through the menu, checks which screen was started, then builds that
		// screen from the intent.
		Intent intent = menu(home, bar, entry);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String label(Activity activity) {
		return ((TextView) shown(activity, R.id.menu_text)).getText().toString();
	}

	private static String day() {
		// Returns "" when no mode has been stored yet.
		return RuntimeEnvironment.getApplication().getSharedPreferences("night",
				Context.MODE_PRIVATE).getString("day", "");
	}

	private static int colour(View view) {
		// This cast holds only while the view's background is a ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
