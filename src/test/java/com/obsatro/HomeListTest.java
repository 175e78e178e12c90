/*
 * Robolectric tests of the home tab of HomeActivity: the start, the carousel timer and its dots,
 * the version check dialog, paged loading and refresh of the list, fallback to saved lists
 * offline, the carousel stopping when the screen goes away, and back pressed twice to leave. Each
 * test runs against the test backend with the phone online, and some then take the network or
 * server away. The static helpers are shared with MenuTest through static imports. start waits for
 * the carousel header and the first ten rows. list, rows and title read the XListView. menu taps a
 * side-menu entry and returns the intent it started. shown searches the window for a visible view
 * with a given id.
 */
package com.obsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import com.obsatro.activity.DetailsActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.LoginActivity;
import com.obsatro.cheping.R;
import com.obsatro.view.XListView;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The start, the home list online and offline, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

	/**
	 * The failure toast the app shows both when offline and when a request fails. Tests compare it
	 * to ShadowToast's latest text.
	 */
	static final String OFFLINE = "网络连接失败,请检查网络";
	/**
	 * NEWEST is the title of row 0 and ELEVENTH the title of row 10. Row 10 is the first row of
	 * page 2, since pages hold ten rows.
	 */
	static final String NEWEST = "上半年新能源汽车销量继续增长";
	static final String ELEVENTH = "多地推出汽车以旧换新补贴";

	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void startTurnsTheCarouselOverTheLatestArticlesAndOpensThem() {
		HomeActivity home = start();
		XListView list = list(home);
		ViewPager pager = (ViewPager) home.findViewById(R.id.h_pager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.dots);
		// One dot per carousel page, four in all.
		assertEquals(4, dots.getChildCount());
		// the timer turns to the second newest article and lights its dot
		TestHost.until(() -> pager.getCurrentItem() == 1);
		// Once the timer turns to page 1, dot 1 must use the focus drawable and dot 0 the normal
		// one.
		assertEquals(R.drawable.dot_foucs, shadowOf(dots.getChildAt(1).findViewById(R.id.dot)
				.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).findViewById(R.id.dot)
				.getBackground()).getCreatedFromResId());
		// The loop keeps the last pager child that has a click listener, and that child is the
		// page clicked.
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				page = pager.getChildAt(i);
			}
		}
		page.performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// Carousel page 1 must open the article drawn in list row 1, the second newest.
		assertEquals(title(list, 1), details.getStringExtra("title"));
		// 1.0 is the server's latest version: no update offered
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdate() {
		// A second backend reports version 2.0. Pointing the http.proxyPort property at it sends
		// the app's requests there.
		Backend newer = Backend.start(0, "2.0");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(newer.port()));
		// Dropping pooled connections keeps requests from reusing sockets to the first backend.
		// The finally block does the same after restoring the port.
		ConnectionPool.getDefault().evictAll();
		try {
			Robolectric.buildActivity(HomeActivity.class).setup();
			TestHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
			assertEquals("检测到最新版本,请及时更新", shadowOf(dialog).getMessage().toString());
			// Accepting the update must show a ProgressDialog.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestHost.idle(100);
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// a download that fails closes its progress dialog and says so
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			TestHost.serverDown();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
			TestHost.until(() -> !failed.isShowing());
			assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("http.proxyPort", port);
			ConnectionPool.getDefault().evictAll();
			newer.stop();
		}
	}

	@Test
	public void loadMoreAddsPagesUntilTheLastAndRefreshStartsOver() {
		XListView list = list(start());
		// Each load more adds one page, taking the list from 10 to 20 rows and then to 27. The
		// last page therefore holds seven rows.
		TestHost.loadMore(list);
		TestHost.until(() -> rows(list) == 20);
		assertEquals(NEWEST, title(list, 0));
		assertEquals(ELEVENTH, title(list, 10));
		TestHost.loadMore(list);
		TestHost.until(() -> rows(list) == 27);
		// past the last page the server answers code "0": the list stays
		TestHost.loadMore(list);
		// The pause gives the answer to the request past the last page time to arrive before the
		// count is checked.
		TestHost.idle(500);
		assertEquals(27, rows(list));
		// A refresh must drop the 27 rows and start over at page 1's ten.
		TestHost.pull(list);
		TestHost.until(() -> rows(list) == 10);
		// the carousel is not added a second time
		assertEquals(2, list.getHeaderViewsCount());
		// The top row must again be the newest article after the refresh.
		assertEquals(NEWEST, title(list, 0));
		// after a refresh, load more brings page 2 again
		TestHost.loadMore(list);
		// After the refresh the page counter starts over, so load more returns page 2 and row 10
		// is ELEVENTH again.
		TestHost.until(() -> rows(list) == 20);
		assertEquals(ELEVENTH, title(list, 10));
	}

	@Test
	public void offlineShowsTheSavedListsWithAToast() {
		// The online start saves the lists that the offline activity built next must show.
		start();
		TestHost.phone(false);
		XListView list = list(Robolectric.buildActivity(HomeActivity.class).setup().get());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getHeaderViewsCount());
		assertEquals(10, rows(list));
		assertEquals(NEWEST, title(list, 0));
		// refresh and load more only say so, and let the list be pulled again
		ShadowToast.reset();
		// Offline, refresh and load more only toast and leave the ten rows alone.
		TestHost.pull(list);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		TestHost.loadMore(list);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertEquals(10, rows(list));
		// Both hints must be back at their idle text, so the list can be pulled or loaded again.
		assertEquals("下拉刷新", hint(list, R.id.xlistview_header_hint));
		assertEquals("查看更多", hint(list, R.id.xlistview_footer_hint));
	}

	@Test
	public void offlineWithoutASavedCarouselOpensTheTappedRowAndOnlineAPullAddsIt() {
		start();
		// Deleting the saved carousel file leaves the offline start with only the pull header, one
		// header view.
		new File(RuntimeEnvironment.getApplication().getCacheDir(), "cheping_header").delete();
		TestHost.phone(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		XListView list = list(home);
		assertEquals(1, list.getHeaderViewsCount());
		// With one header, position 1 is the first article, the newest.
		list.performItemClick(null, 1, 0);
		assertEquals(NEWEST, shadowOf(home).getNextStartedActivity().getStringExtra("title"));
		TestHost.phone(true);
		TestHost.pull(list);
		// Back online, a pull must add the carousel as the second header and reload ten rows.
		TestHost.until(() -> list.getHeaderViewsCount() == 2 && rows(list) == 10);
	}

	@Test
	public void serverDownAtStartClosesTheDialogWithAToast() {
		TestHost.serverDown();
		Robolectric.buildActivity(HomeActivity.class).setup();
		TestHost.until(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
		// Once the failure toast appears, the start-up dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRefreshWithTheServerDownKeepsTheCarouselTurning() {
		HomeActivity home = start();
		ViewPager pager = (ViewPager) home.findViewById(R.id.h_pager);
		// The carousel is moved to page 10 first. After the refresh fails, the timer must still
		// turn past wherever it stands.
		pager.setCurrentItem(10);
		TestHost.serverDown();
		TestHost.pull(list(home));
		int at = pager.getCurrentItem();
		TestHost.until(() -> pager.getCurrentItem() > at);
	}

	@Test
	public void leavingTheHomeScreenStopsItsCarousel() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		TestHost.until(() -> list(home.get()).getHeaderViewsCount() == 2);
		ViewPager pager = (ViewPager) home.get().findViewById(R.id.h_pager);
		// The activity is paused, stopped and destroyed in order, then 3.5 seconds of scheduler
		// time pass with no page change allowed.
		home.pause().stop().destroy();
		int at = pager.getCurrentItem();
		TestHost.idle(3500);
		assertEquals(at, pager.getCurrentItem());
	}

	@Test
	public void backOnceAsksForASecondPressAndTwiceOnLoginClosesTheApp() {
		HomeActivity home = start();
		// The first back press on home only toasts and must not finish the activity.
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				menu(home, R.id.leftBar, R.id.login)).setup().get();
		back(login);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// The second back press on the login screen must finish both the login screen and home.
		back(login);
		assertTrue(login.isFinishing());
		assertTrue(home.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the app and waits for the carousel and the first page. */
	static HomeActivity start() {
		// Waits until the adapter is set, the carousel header is added next to the pull header,
		// and page 1's ten rows are in.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		XListView list = list(home);
		TestHost.until(() -> list.getAdapter() != null && list.getHeaderViewsCount() == 2
				&& rows(list) == 10);
		return home;
	}

	static XListView list(Activity activity) {
		return (XListView) activity.findViewById(R.id.xListView);
	}

	/**
	 * Subtracts the pull header, the carousel and the footer from the adapter count. With no
	 * adapter yet, the result is 0 rows.
	 */
	static int rows(XListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The title of article row i as the list's adapter draws it. */
	static String title(XListView list, int i) {
		// Article row i sits after the header views, so the position is offset by their count.
		// getView draws the row afresh from the adapter.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	static String hint(XListView list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	static void back(Activity activity) {
		// Sends a down and up pair so the activity sees one whole back key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Opens the side menu by the tab's top-left button, taps an entry, closes the menu. */
	static Intent menu(HomeActivity home, int bar, int entry) {
		// The same bar button opens the menu and, clicked again, closes it. The next call then
		// starts with the menu closed.
		home.findViewById(bar).performClick();
		shown(home, entry).performClick();
		home.findViewById(bar).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The shown view of that id (each tab has its own menu), or null. */
	static View shownOrNull(Activity activity, int id) {
		// Searches from the decor view, so every tab's menu is reached, but only a shown one can
		// match.
		return shown(activity.getWindow().getDecorView(), id);
	}

	static View shown(Activity activity, int id) {
		View v = shownOrNull(activity, id);
		if (v == null) {
			throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
		}
		return v;
	}

	/**
	 * Depth first, returning the first match. isShown also checks the ancestors, so a hidden tab's
	 * copy of the id is skipped.
	 */
	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View v = shown(group.getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
