/*
 * Robolectric tests that drive HomeActivity's four channel tab buttons against the test backend.
 * For each tab they check the row of channel radio buttons, the ViewPager of channel pages and the
 * XListView on the page being shown. The @Before step starts every test with the backend running
 * and the phone connected. The offline tests then switch the phone off and build a second
 * HomeActivity, so that it reads what the first, online one cached. The private helpers read
 * results back out of views: which tab text is white, how many frame children are visible, which
 * pager page sits at left 0, and how many article rows an adapter holds apart from its header and
 * footer views.
 */
package com.obsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obsatro.activity.DetailsActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.MyHelper;
import com.obsatro.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The channel tabs 视频, 评测, 资讯 and 文化: tabs from Category, a channel list a page. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabsTest {

	/**
	 * Runs before every test, so each test begins online. A test that needs the server down or the
	 * phone offline changes that after this step.
	 */
	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void tabButtonsShowOneTabWithItsChannelsAndPages() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.home_frame);
		// These four arrays are parallel and indexed by tab t. Buttons, radio groups, pagers and
		// expected labels must stay in the same order: 视频, 评测, 资讯, 文化.
		int[] buttons = { R.id.video_bto, R.id.evalolution_bto, R.id.news_bto, R.id.culture_bto };
		int[] groups = { R.id.radioGroup, R.id.radioGroup_review, R.id.radioGroup_news,
				R.id.radioGroup_culture };
		int[] pagers = { R.id.vp, R.id.vp_review, R.id.vp_news, R.id.vp_culture };
		// The expected labels are compared to TestHost.texts(group) with each label followed by a
		// newline. 视频 has eight buttons with 全部 first; the other tabs have three or four.
		String[] tabs = { "全部\n新车视频\n试驾视频\n评测视频\n用车视频\n赛事视频\n改装视频\n车展视频\n",
				"新车评测\n对比评测\n长期测试\n", "行业新闻\n新车上市\n政策法规\n",
				"汽车历史\n赛车运动\n汽车设计\n车标故事\n" };
		for (int t = 0; t < buttons.length; t++) {
			home.findViewById(buttons[t]).performClick();
			RadioGroup group = (RadioGroup) home.findViewById(groups[t]);
			// The channel buttons exist only once the tab's channel request has answered, so the
			// test waits for the first child before reading the labels.
			TestHost.until(() -> group.getChildCount() > 0);
			assertEquals(tabs[t], TestHost.texts(group));
			// Exactly one child of the home frame may be visible, the screen of the chosen tab. A
			// second visible child would mean two tabs overlap.
			assertEquals(1, shown(frame));
			assertTrue(home.findViewById(pagers[t]).isShown());
			ViewPager pager = (ViewPager) home.findViewById(pagers[t]);
			// Only 视频 has a 全部 page, so only this tab checks the first page's rows before walking
			// the channel buttons.
			if (t == 0) { // 视频 opens on 全部: the articles of all its channels
				XListView all = shownList(pager);
				TestHost.until(() -> rows(all) == 6);
			}
			// each channel button brings its page (视频's pages follow 全部)
			for (int i = 1; i < group.getChildCount(); i++) {
				// The loop starts at 1 because page 0 is already current. Clicking button i must
				// move the pager to page i, so in 视频 page 1 is the first channel after 全部.
				group.getChildAt(i).performClick();
				assertEquals(i, pager.getCurrentItem());
			}
			// back to the first: it alone is lit
			group.getChildAt(0).performClick();
			// lit joins the indexes of the white buttons. "0" therefore means button 0 is lit and
			// no other is; "03" would mean two buttons are lit.
			assertEquals("0", lit(group));
		}
		// 资讯's second channel, 新车上市, lists its articles
		ViewPager news = (ViewPager) home.findViewById(R.id.vp_news);
		// The tab button is clicked again before its second channel, so the 资讯 screen is the one
		// shown after the loop ended on 文化.
		home.findViewById(R.id.news_bto).performClick();
		((RadioGroup) home.findViewById(R.id.radioGroup_news)).getChildAt(1).performClick();
		XListView list = shownList(news);
		TestHost.until(() -> rows(list) == 3);
		assertTrue(TestHost.texts(list).contains("新款小型SUV正式上市"));
		// Choosing a channel must not bring a second screen into the frame.
		assertEquals(1, shown(frame));

		// The home button swaps the channel screen for the home list, still leaving one visible
		// frame child.
		home.findViewById(R.id.home_bto).performClick();
		assertEquals(1, shown(frame));
		assertTrue(home.findViewById(R.id.xListView).isShown());
	}

	@Test
	public void videoAllAfterAnotherChannelBringsPageZeroAndItsArticles() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.video_bto).performClick();
		RadioGroup group = (RadioGroup) home.findViewById(R.id.radioGroup);
		TestHost.until(() -> group.getChildCount() > 0);
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
		// Choosing channel 3 first makes the pager leave page 0. Clicking 全部 afterwards must then
		// bring page 0 back, rows included.
		group.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		group.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		XListView all = shownList(pager);
		TestHost.until(() -> rows(all) == 6);
	}

	@Test
	public void channelListRefreshesLoadsMoreAndOpensDetails() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.evalolution_bto).performClick();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_review);
		// The 评测 pager gets its pages only after its channel request answers, so the test waits
		// for a child before looking for the shown list.
		TestHost.until(() -> pager.getChildCount() > 0);
		XListView list = shownList(pager);
		TestHost.until(() -> rows(list) == 3);
		assertTrue(TestHost.texts(list).contains("新车评测：中型轿车全面解析"));

		// load more asks for page 2, past the end of the channel: the list stays as it was
		TestHost.loadMore(list);
		// Loading more asks for page 2, which is past the end of this channel. The three rows must
		// neither grow nor be cleared.
		assertEquals(3, rows(list));

		// refresh reloads page 1 in place of the shown rows
		TestHost.pull(list);
		// A refresh replaces the rows with page 1 again instead of appending, so the count stays
		// at 3.
		assertEquals(3, rows(list));
		assertTrue(TestHost.texts(list).contains("新车评测：中型轿车全面解析"));

		// a row opens its article; the details page loads it
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The row click must start DetailsActivity and hand it the row's aid, cid and title as
		// string extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("201", intent.getStringExtra("aid"));
		assertEquals("3", intent.getStringExtra("cid"));
		assertEquals("新车评测：中型轿车全面解析", intent.getStringExtra("title"));
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent)
				.setup().get();
		WebView web = (WebView) details.findViewById(R.id.details_web);
		// The expected URL is built from the same pieces the details screen uses: Http.URL, the
		// aid parameter, then whatever Http.url(details) appends.
		assertEquals(Http.URL + "&aid=201" + Http.url(details),
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void offlineTabListsTheChannelsAndArticlesCachedOnline() {
		HomeActivity online = Robolectric.buildActivity(HomeActivity.class).setup().get();
		online.findViewById(R.id.culture_bto).performClick();
		ViewPager pager = (ViewPager) online.findViewById(R.id.vp_culture);
		TestHost.until(() -> pager.getChildCount() > 0);
		XListView list = shownList(pager);
		TestHost.until(() -> rows(list) == 3);
		// The online texts are kept so the offline list can be compared to them row for row.
		String articles = TestHost.texts(list);
		// a refresh caches the same articles in place of the saved ones
		TestHost.pull(list);
		// The pause gives the refreshed rows time to be cached before the phone goes offline.
		TestHost.idle(500);

		// From here on the phone reports no network. The new activity must fall back to the
		// channels and articles cached by the online one.
		TestHost.phone(false);
		HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
		offline.findViewById(R.id.culture_bto).performClick();
		// Offline, a tap on the tab toasts the network failure, yet the tab still fills from the
		// cache.
		assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals("汽车历史\n赛车运动\n汽车设计\n车标故事\n",
				TestHost.texts(offline.findViewById(R.id.radioGroup_culture)));
		XListView cached = shownList((ViewPager) offline.findViewById(R.id.vp_culture));
		assertEquals(3, rows(cached));
		assertEquals(articles, TestHost.texts(cached));
		cached.performItemClick(cached.getChildAt(1), 1, 0);
		Intent intent = shadowOf(offline).getNextStartedActivity();
		// The cached row keeps the aid and cid of the article it was saved from, so it opens the
		// same article as online.
		assertEquals("401", intent.getStringExtra("aid"));
		assertEquals("5", intent.getStringExtra("cid"));
	}

	@Test
	public void failedChannelsRequestSaysSoAndEndsTheLoading() {
		// With the server down, every tab's channel request fails. Each tab must close its loading
		// dialog and toast the failure.
		TestHost.serverDown();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		for (int button : new int[] { R.id.video_bto, R.id.evalolution_bto, R.id.news_bto,
				R.id.culture_bto }) {
			// The toast is cleared so a toast left by the previous tab cannot pass for this tab's.
			ShadowToast.reset();
			home.findViewById(button).performClick();
			// The dialog taken right after the click is this tab's loading dialog. The test then
			// waits for it to close.
			Dialog loading = ShadowDialog.getLatestDialog();
			TestHost.until(() -> !loading.isShowing());
			assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void offlineTabsOfAnyNumberOfCachedChannelsLightTheChosenOne() {
		TestHost.phone(false);
		HomeActivity none = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// No channel has been cached yet, so the 视频 pager must stay empty.
		none.findViewById(R.id.video_bto).performClick(); // no cached channel: no page
		assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewPager) none.findViewById(R.id.vp)).getChildCount());

		String[] tags = { "视频", "评测", "资讯", "文化" };
		// The number of cached channels inserted for each tag, deliberately different per tab: 1,
		// 4, 2 and 3.
		int[] counts = { 1, 4, 2, 3 };
		// Opens the app's "cheping" database and inserts rows straight into video_list. The first
		// value is "9"+t+i (t=1, i=3 gives "913"), then "9", then the tag plus the index ("评测3"),
		// then the tag.
		SQLiteDatabase db = new MyHelper(none, "cheping", null, 1).getWritableDatabase();
		for (int t = 0; t < tags.length; t++) {
			for (int i = 0; i < counts[t]; i++) {
				db.execSQL("insert into video_list values(null,?,?,?,?)",
						new String[] { "9" + t + i, "9", tags[t] + i, tags[t] });
			}
		}
		db.close();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int[] buttons = { R.id.video_bto, R.id.evalolution_bto, R.id.news_bto, R.id.culture_bto };
		int[] groups = { R.id.radioGroup, R.id.radioGroup_review, R.id.radioGroup_news,
				R.id.radioGroup_culture };
		for (int t = 0; t < tags.length; t++) {
			home.findViewById(buttons[t]).performClick();
			RadioGroup group = (RadioGroup) home.findViewById(groups[t]);
			int last = group.getChildCount() - 1;
			// 视频 adds 全部 before its one cached channel, giving 2 buttons. The other tabs show
			// exactly counts[t] buttons, so for 评测 last is 3.
			assertEquals(t == 0 ? 2 : counts[t], last + 1); // 视频 has 全部 first
			// Choosing the last button must light it alone. For 评测 lit must return "3".
			group.getChildAt(last).performClick();
			assertEquals("" + last, lit(group));
		}
	}

	/** The indexes of the tabs shown lit (white). */
	private static String lit(RadioGroup group) {
		// The ternary yields either the int i or "", and string concatenation turns both into
		// text. Two buttons 0 and 2 lit would give "02".
		String s = "";
		for (int i = 0; i < group.getChildCount(); i++) {
			s += ((RadioButton) group.getChildAt(i)).getCurrentTextColor() == Color.WHITE ? i : "";
		}
		return s;
	}

	/** The number of shown children of the tabs' frame. */
	private static int shown(ViewGroup frame) {
		// Counts the children whose own visibility is VISIBLE. This is not isShown, so the
		// parents' visibility is ignored.
		int n = 0;
		for (int i = 0; i < frame.getChildCount(); i++) {
			n += frame.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** The list of the page the pager shows. */
	private static XListView shownList(ViewPager pager) {
		// The pause lets the pager lay out its pages. The shown page is the visible child whose
		// left edge is 0, since a ViewPager lays other pages out at other offsets.
		TestHost.idle(100);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE && page.getLeft() == 0) {
				return (XListView) page.findViewById(R.id.xLv);
			}
		}
		// Reaching here means no page is at 0 yet. The test fails instead of reading the wrong
		// list.
		throw new AssertionError("no page shown");
	}

	private static int rows(XListView list) {
		// The adapter count includes the XListView's header and footer views, so both are
		// subtracted. With no adapter yet, the result is 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

}
