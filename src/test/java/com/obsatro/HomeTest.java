/*
 * One Robolectric test that starts HomeActivity online and checks what the home screen first
 * shows. It checks the five tab labels, ten article rows under the pull header and the carousel,
 * and the side menu's entries and night mode label.
 */
package com.obsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsatro.activity.HomeActivity;
import com.obsatro.cheping.R;
import com.obsatro.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void startShowsTabsCarouselLatestArticlesAndSideMenu() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final XListView list = (XListView) home.findViewById(R.id.xListView);
		// The test waits for the carousel, the second header view, before counting rows.
		TestHost.until(() -> list.getAdapter() != null && list.getHeaderViewsCount() == 2);

		String[] tabs = { "首页", "视频", "评测", "资讯", "文化" };
		int[] ids = { R.id.home_bto, R.id.video_bto, R.id.evalolution_bto, R.id.news_bto,
				R.id.culture_bto };
		// ids and tabs are parallel: each button id must carry the label at the same index.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(tabs[i], ((RadioButton) home.findViewById(ids[i])).getText().toString());
		}
		// the first page of the newest articles, under the pull header and the carousel
		assertEquals(10, list.getAdapter().getCount() - 2 - list.getFooterViewsCount());
		// The newest article must be among the rows shown.
		assertTrue(TestHost.texts(list).contains("上半年新能源汽车销量继续增长"));

		int[] entries = { R.id.login, R.id.regist, R.id.collect_menu, R.id.comment_menu,
				R.id.user_menu };
		String[] names = { "登录", "注册", "我的收藏", "我的评论", "个人中心" };
		// Logged out, every entry, the personal centre included, still exists in the layout.
		// findViewById does not check whether a view is shown.
		for (int i = 0; i < entries.length; i++) {
			assertEquals(names[i], ((Button) home.findViewById(entries[i])).getText().toString());
		}
		assertEquals("夜间模式", ((TextView) home.findViewById(R.id.menu_text)).getText().toString());
	}
}
