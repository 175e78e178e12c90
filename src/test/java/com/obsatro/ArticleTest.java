/*
 * Robolectric tests for the article screens: from a HomeActivity whose list has loaded, a row tap
 * opens DetailsActivity, and its buttons lead to comments, favourites and sharing. Accounts are
 * registered and logged in through the real screens, and switching user means a new login, so
 * whoever logged in last is the one who comments or replies. Tests wait on list rows, row texts
 * and toasts through TestHost.until, since the answers from the TestHost backend arrive later than
 * the click. The helpers at the bottom count data rows apart from the list's header and footer
 * rows.
 */
package com.obsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obsatro.activity.CollectionActivity;
import com.obsatro.activity.CommentActivity;
import com.obsatro.activity.DetailsActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.LastRegistActivity;
import com.obsatro.activity.LoginActivity;
import com.obsatro.activity.MyCommentActivity;
import com.obsatro.activity.RegistActivity;
import com.obsatro.cheping.R;
import com.obsatro.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments and replies, share, favourites, my comments, WeChat callback. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void commentsListSendRefreshLoadMoreAndRepliesUnderTheirComment() {
		// Account creation also logs in, so the second account, 文章甲, writes the comments.
		account("13930005102", "文章乙");
		account("13930005101", "文章甲");
		DetailsActivity details = details(home(), 2);
		CommentActivity page = comments(details);
		// no comments yet: the empty picture
		TestHost.until(() -> page.findViewById(R.id.comment_img).getVisibility() == View.VISIBLE);
		// An empty comment is refused with a toast, and send does not wait for a row in that case.
		send(page, "");
		TestHost.until(() -> "请输入评论".equals(ShadowToast.getTextOfLatestToast()));
		for (int i = 1; i <= 11; i++) {
			send(page, "评论" + i);
		}
		XListView list = (XListView) page.findViewById(R.id.xLv_comment);
		// The first page holds 10 of the 11 comments, newest first, so 评论11 is on it.
		TestHost.until(() -> rows(list) == 10 && TestHost.texts(list).contains("评论11"));
		assertEquals(View.GONE, page.findViewById(R.id.comment_img).getVisibility());
		// one's own comment has no reply link
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.huifu).getVisibility());
		// Load more adds the 11th comment; a second load finds nothing and the count stays 11; a
		// pull then reloads page one.
		TestHost.loadMore(list);
		TestHost.until(() -> rows(list) == 11);
		ShadowToast.reset();
		TestHost.loadMore(list);
		TestHost.until(() -> "没有更多评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list));
		TestHost.pull(list);
		TestHost.until(() -> rows(list) == 10);

		login("13930005102");
		CommentActivity other = comments(details);
		XListView list2 = (XListView) other.findViewById(R.id.xLv_comment);
		TestHost.until(() -> rows(list2) == 10);
		// Seen by another user, the same comment offers the reply link.
		assertEquals(View.VISIBLE, row(list2, 0).findViewById(R.id.huifu).getVisibility());
		reply(list2, "回复一");
		reply(list2, "回复二");
		ListView replies = (ListView) row(list2, 0).findViewById(R.id.lv_comment);
		TestHost.until(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
		// Gives the reply lists time to lay out before their texts are read.
		TestHost.idle(200);
		String shown = TestHost.texts(row(list2, 0));
		assertTrue(shown, shown.contains("评论11") && shown.contains("文章乙: 回复一")
				&& shown.contains("文章乙: 回复二"));
	}

	@Test
	public void aVideoCommentsNewCommentIsAVideoCommentAndAFailedSendKeepsItsText() {
		account("13930005601", "视频甲");
		// my comments open a video comment's details with its type "2" as cid
		CommentActivity page = Robolectric.buildActivity(CommentActivity.class, new Intent()
				.putExtra("article_id", "101").putExtra("cid", "2").putExtra("title", "视频"))
				.setup().get();
		send(page, "视频的看法");
		// The comment must appear in my comments marked [视频], the video type.
		MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		TestHost.until(() -> TestHost.texts(mine).contains("视频的看法"));
		assertTrue(TestHost.texts(mine).contains("[视频]"));
		// With the server down, the send fails with the HomeListTest offline toast, and the typed
		// text stays in the box.
		TestHost.serverDown();
		EditText box = (EditText) page.findViewById(R.id.comment_id);
		box.setText("没发出的评论");
		page.findViewById(R.id.send_comment).performClick();
		TestHost.until(() -> HomeListTest.OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没发出的评论", box.getText().toString());
	}

	@Test
	public void myCommentsAndRepliesToMe() {
		account("13930005202", "评论乙");
		account("13930005201", "评论甲");
		HomeActivity home = home();
		DetailsActivity details = details(home, 4);
		MyCommentActivity mine = commentedAndRepliedTo(home, details, "13930005201",
				"13930005202");
		TestHost.until(() -> TestHost.texts(mine).contains("甲的看法"));
		String title = "[文章]" + details.getIntent().getStringExtra("title");
		assertTrue(TestHost.texts(mine).contains(title));
		// The reply tab must list another user's reply to my comment under the same article title,
		// and not my own comment.
		mine.findViewById(R.id.mycomment_reply).performClick();
		TestHost.until(() -> TestHost.texts(mine).contains("乙的回复"));
		String shown = TestHost.texts(mine);
		assertTrue(shown, shown.contains("评论乙") && shown.contains(title)
				&& !shown.contains("甲的看法"));
	}

	@Test
	public void aPullOnTheRepliesPageStillListsTheRepliesToMe() {
		account("13930005402", "拉取乙");
		account("13930005401", "拉取甲");
		HomeActivity home = home();
		MyCommentActivity mine = commentedAndRepliedTo(home, details(home, 5), "13930005401",
				"13930005402");
		mine.findViewById(R.id.mycomment_reply).performClick();
		ViewGroup pages = (ViewGroup) mine.findViewById(R.id.mycomment_content);
		// The replies list is the second page of mycomment_content.
		XListView replies = (XListView) pages.getChildAt(1).findViewById(R.id.xLv_mycomment);
		TestHost.until(() -> rows(replies) == 1);
		TestHost.pull(replies);
		// A good refresh leaves the count at 1, so there is no change to wait for; a fixed idle
		// lets the refresh finish.
		TestHost.idle(1000);
		String shown = TestHost.texts(replies);
		assertTrue(shown, shown.contains("乙的回复") && !shown.contains("甲的看法"));
	}

	@Test
	public void myCommentsLoadPageTwoAgainAfterARefresh() {
		account("13930005801", "页数甲");
		HomeActivity home = home();
		CommentActivity page = comments(details(home, 3));
		for (int i = 1; i <= 11; i++) {
			send(page, "看法" + i);
		}
		MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class,
				menu(home, R.id.comment_menu)).setup().get();
		XListView list = (XListView) mine.findViewById(R.id.xLv_mycomment);
		TestHost.until(() -> rows(list) == 10);
		TestHost.loadMore(list);
		TestHost.until(() -> rows(list) == 11);
		// After a pull, the next load more must again reach 11 rows, so a refresh must restart
		// paging from the first page.
		TestHost.pull(list);
		TestHost.until(() -> rows(list) == 10);
		TestHost.loadMore(list);
		TestHost.until(() -> rows(list) == 11);
	}

	@Test
	public void favouritesAddedFromTheDetailsScreenAreListedWithRefreshAndLoadMore() {
		HomeActivity home = home();
		// Collecting before login only shows the login toast.
		details(home, 0).findViewById(R.id.details_collect).performClick();
		TestHost.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		account("13930005301", "收藏甲");
		XListView articles = (XListView) home.findViewById(R.id.xListView);
		for (int i = 0; i < 11; i++) {
			// Row 10 exists only after the home list loads its second page of 10.
			if (i == 10) {
				TestHost.loadMore(articles);
				TestHost.until(() -> rows(articles) == 20);
			}
			ShadowToast.reset();
			details(home, i).findViewById(R.id.details_collect).performClick();
			TestHost.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		// newest is home row 0, the first one collected, and eleventh is home row 10, the last one
		// collected.
		String newest = title(articles, R.id.title, 0), eleventh = title(articles, R.id.title, 10);

		CollectionActivity mine = Robolectric.buildActivity(CollectionActivity.class,
				menu(home, R.id.collect_menu)).setup().get();
		XListView list = (XListView) mine.findViewById(R.id.xLv_collect);
		TestHost.until(() -> rows(list) == 10);
		// the last one added comes first
		assertEquals(eleventh, title(list, R.id.collect_title, 0));
		TestHost.loadMore(list);
		TestHost.until(() -> rows(list) == 11);
		// So the first one collected, home row 0, is the 11th favourite.
		assertEquals(newest, title(list, R.id.collect_title, 10));
		TestHost.loadMore(list);
		TestHost.until(() -> "没有更多收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list));
		TestHost.pull(list);
		TestHost.until(() -> rows(list) == 10);
		// Position getHeaderViewsCount() is data row 0, so the started details must carry
		// eleventh's title.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(eleventh, shadowOf(mine).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void shareFromTheDetailsScreenHandsTitleAndLinkToTheShareSheet() {
		DetailsActivity details = details(home(), 0);
		details.findViewById(R.id.details_share).performClick();
		// The share button opens a dialog whose content view holds a GridView of targets.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		GridView grid = (GridView) ((android.view.ViewGroup) dialog
				.findViewById(android.R.id.content)).getChildAt(0);
		TestHost.idle(100);
		String targets = TestHost.texts(grid);
		assertTrue(targets, targets.contains("微信") && targets.contains("朋友圈")
				&& targets.contains("QQ") && targets.contains("微博"));
		// Tapping the second target closes the dialog and starts a chooser around an ACTION_SEND
		// intent whose subject is the title, and whose text is the title, a space and the article
		// link ending in the aid extra.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertFalse(dialog.isShowing());
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String title = details.getIntent().getStringExtra("title");
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(title + " http://www.autoapp.example/apps.php?action=final&aid="
				+ details.getIntent().getStringExtra("aid"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wechatCallbackScreenFinishes() {
		Intent wx = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"com.obsatro.cheping.wxapi.WXEntryActivity");
		// resolveActivity must find the callback screen, so it has to be declared for the
		// application; building it must leave it finishing.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(wx, 0));
		Activity screen = Robolectric.buildActivity(
				com.obsatro.cheping.wxapi.WXEntryActivity.class, wx).setup().get();
		assertTrue(screen.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** Registers through RegistActivity and LastRegistActivity, then logs in. */
	static void account(String phone, String nickname) {
		// The password is always "pw" plus the phone, which login relies on; the code typed in is
		// the latest SMS the backend holds for the phone once one exists.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) regist.findViewById(R.id.text_in)).setText(phone);
		regist.findViewById(R.id.get_in).performClick();
		TestHost.until(() -> TestHost.backend().lastSms(phone) != null);
		((EditText) regist.findViewById(R.id.yanzhengma)).setText(TestHost.backend().lastSms(phone));
		regist.findViewById(R.id.next).performClick();
		// peek waits without taking the intent; the next line takes it.
		TestHost.until(() -> shadowOf(regist).peekNextStartedActivity() != null);
		LastRegistActivity last = Robolectric.buildActivity(LastRegistActivity.class,
				shadowOf(regist).getNextStartedActivity()).setup().get();
		((EditText) last.findViewById(R.id.text_regist)).setText(nickname);
		((EditText) last.findViewById(R.id.last_mima)).setText("pw" + phone);
		last.findViewById(R.id.last_regist).performClick();
		// Registration ends when LastRegistActivity finishes; login then makes this account the
		// active one.
		TestHost.until(last::isFinishing);
		login(phone);
	}

	static void login(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.name)).setText(phone);
		((EditText) login.findViewById(R.id.mima)).setText("pw" + phone);
		login.findViewById(R.id.denglu).performClick();
		// Waits for the login screen to finish, which a successful login causes, as AccountTest
		// checks.
		TestHost.until(login::isFinishing);
	}

	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		XListView list = (XListView) home.findViewById(R.id.xListView);
		// Two headers and 10 data rows mean the first page has loaded; XListView itself adds one
		// of the headers.
		TestHost.until(() -> list.getHeaderViewsCount() == 2 && rows(list) == 10);
		return home;
	}

	/** Taps article row i of the home list and opens the details it starts. */
	static DetailsActivity details(HomeActivity home, int i) {
		XListView list = (XListView) home.findViewById(R.id.xListView);
		// The header count offsets positions: with 2 headers, data row 0 is position 2.
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		return Robolectric.buildActivity(DetailsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static CommentActivity comments(DetailsActivity details) {
		details.findViewById(R.id.details_comment).performClick();
		return Robolectric.buildActivity(CommentActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
	}

	/** Opens the side menu, taps an entry and gives the activity it starts. */
	static Intent menu(HomeActivity home, int entry) {
		// Opens the side bar before tapping, unlike AccountTest.menu.
		home.findViewById(R.id.leftBar).performClick();
		home.findViewById(entry).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** a comments on the article, b replies to it, then a opens 我的评论 from the side menu. */
	static MyCommentActivity commentedAndRepliedTo(HomeActivity home, DetailsActivity details,
			String a, String b) {
		// a must be logged in when this is called; the comments screen is opened again from the
		// same details for b, who replies to row 0, and a logs back in before opening the menu.
		send(comments(details), "甲的看法");
		login(b);
		XListView list = (XListView) comments(details).findViewById(R.id.xLv_comment);
		TestHost.until(() -> rows(list) == 1);
		reply(list, "乙的回复");
		login(a);
		return Robolectric.buildActivity(MyCommentActivity.class,
				menu(home, R.id.comment_menu)).setup().get();
	}

	/** Types a comment, sends it and waits for the list to show it. */
	static void send(CommentActivity page, String text) {
		((EditText) page.findViewById(R.id.comment_id)).setText(text);
		page.findViewById(R.id.send_comment).performClick();
		XListView list = (XListView) page.findViewById(R.id.xLv_comment);
		// An empty text adds no row, so there is nothing to wait for.
		if (!text.isEmpty()) {
			TestHost.until(() -> rows(list) > 0 && TestHost.texts(row(list, 0)).contains(text));
		}
	}

	/** Replies to the comment of the first row through its reply box. */
	static void reply(XListView list, String text) {
		row(list, 0).findViewById(R.id.huifu).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.content_huifu)).setText(text);
		box.findViewById(R.id.huifu_comment).performClick();
		ListView replies = (ListView) row(list, 0).findViewById(R.id.lv_comment);
		// Counted after the reply is sent; row 0 is then found again on every poll, since the list
		// may give it a new view.
		int before = replies.getAdapter() == null ? 0 : replies.getAdapter().getCount();
		TestHost.until(() -> {
			ListView r = (ListView) row(list, 0).findViewById(R.id.lv_comment);
			return r.getAdapter() != null && r.getAdapter().getCount() > before;
		});
	}

	static int rows(XListView list) {
		// For example, 14 adapter rows with 2 headers and 2 footers give 10 data rows; a list with
		// no adapter yet counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The laid-out view of data row i. */
	static View row(XListView list, int i) {
		// Child indexes count from the first visible position: with 1 header, first visible 0 and
		// i 0, this is child 1; a row that is off screen gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The title of data row i as the list's adapter draws it. */
	static String title(XListView list, int id, int i) {
		// Asks the adapter for a fresh view with no convertView, so this works for rows that are
		// not on screen, such as row 10.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

}
