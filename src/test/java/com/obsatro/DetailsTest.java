package com.obsatro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.obsatro.activity.DetailsActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Article details (DetailsActivity) from the home list and a carousel page. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void homeListRowAndCarouselPageOpenTheirArticle() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		XListView list = (XListView) home.findViewById(R.id.xListView);
		// Two headers means the carousel is in place under the pull header, so position 2 below is
		// an article.
		TestHost.until(() -> list.getAdapter() != null && list.getHeaderViewsCount() == 2);

		// the first article, under the pull header and the carousel: an article page
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("301", intent.getStringExtra("aid"));
		assertEquals("上半年新能源汽车销量继续增长", intent.getStringExtra("title"));
		assertEquals(Http.URL + "&aid=301", loaded(intent));

		// the carousel moves on by itself; its page opens that article as a video page
		ViewPager carousel = (ViewPager) home.findViewById(R.id.h_pager);
		// Waits for the timer's first turn, so the click below lands on item 1's page.
		TestHost.until(() -> carousel.getCurrentItem() == 1);
		for (int i = 0; i < carousel.getChildCount(); i++) {
			View page = carousel.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		intent = shadowOf(home).getNextStartedActivity();
		assertEquals("101", intent.getStringExtra("aid"));
		assertEquals("视频：紧凑型SUV静态体验", intent.getStringExtra("title"));
		// A carousel page opens Http.VIDEO_URL where a list row opens Http.URL.
		assertEquals(Http.VIDEO_URL + "&aid=101", loaded(intent));
	}

	/** The page the details screen started with that intent loads, less Http.url's part. */
	private static String loaded(Intent intent) {
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		Activity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		String url = shadowOf((WebView) details.findViewById(R.id.details_web)).getLastLoadedUrl();
		String tail = Http.url(details);
		// The URL must end with Http.url's part; e.g. Http.URL + "&aid=301" + tail comes back as
		// Http.URL + "&aid=301".
		assertEquals(tail, url.substring(url.length() - tail.length()));
		return url.substring(0, url.length() - tail.length());
	}
}
