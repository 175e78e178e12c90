/*
 * Walks the search flow once under Robolectric against the backend. Home's search button opens
 * SearchActivity, where both the hot-word grid and the search key start ContentActivity with the
 * text in the content extra and add that text to an SQLite history. The results list is then
 * checked for load more, the details intent, retyped words and a search with no results. Finally a
 * fresh SearchActivity shows the stored history and clears it, and history() reads the table
 * directly to confirm what was stored.
 */
package com.obsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.obsatro.activity.ContentActivity;
import com.obsatro.activity.DetailsActivity;
import com.obsatro.activity.HomeActivity;
import com.obsatro.activity.SearchActivity;
import com.obsatro.cheping.R;
import com.obsatro.model.History;
import com.obsatro.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search with hot words and history, its results with load more, a result's details. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Runs before each test, setting up the backend, the proxy and a connected phone.
	 */
	@Before
	public void phone() {
		TestHost.backend();
		TestHost.phone(true);
	}

	@Test
	public void hotWordsHistoryResultsLoadMoreDetailsAndClearHistory() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		GridView hot = (GridView) search.findViewById(R.id.gv);
		// The grid gets its adapter once the hot words arrive, and a short idle lets its rows lay
		// out before texts() reads the visible ones.
		TestHost.until(() -> hot.getAdapter() != null);
		TestHost.idle(100);
		String words = TestHost.texts(hot);
		assertTrue(words, words.contains("SUV") && words.contains("新能源") && words.contains("试驾"));
		// th shows while no history exists; it hides once history is stored and returns after
		// clearing.
		assertEquals(View.VISIBLE, search.findViewById(R.id.th).getVisibility());

		// a hot word fills the box and opens its results
		String word = ((History) hot.getAdapter().getItem(0)).getTitle();
		// Clicking a grid item passes a null view; the started intent carries the word in its
		// content extra.
		hot.performItemClick(null, 0, 0);
		assertEquals(word, shadowOf(search).getNextStartedActivity().getStringExtra("content"));
		// typing opens nothing; the search key opens the whole text's results
		EditText box = (EditText) search.findViewById(R.id.search_id);
		box.setText("车");
		assertNull(shadowOf(search).getNextStartedActivity());
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent typed = shadowOf(search).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), typed.getComponent().getClassName());
		// Both searches are stored, the hot word before the typed text.
		assertEquals(word + "\n车\n", history());

		ContentActivity results = Robolectric.buildActivity(ContentActivity.class, typed).setup().get();
		XListView list = (XListView) results.findViewById(R.id.xListView_search);
		// The first page gives 10 rows and load more adds 6, so the list reaches 16 rows and the
		// last one sits at position 15.
		TestHost.until(() -> ArticleTest.rows(list) == 10);
		assertEquals("上半年新能源汽车销量继续增长", ArticleTest.title(list, R.id.collect_title, 0));
		TestHost.loadMore(list);
		TestHost.until(() -> ArticleTest.rows(list) == 16);
		assertEquals("长期测试：冬季用车小结", ArticleTest.title(list, R.id.collect_title, 15));
		// Item positions count header views, so the header count is added to reach row 15.
		list.performItemClick(null, list.getHeaderViewsCount() + 15, 0);
		Intent details = shadowOf(results).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("209", details.getStringExtra("aid"));
		assertEquals("3", details.getStringExtra("cid"));
		assertEquals("长期测试：冬季用车小结", details.getStringExtra("title"));
		// two words typed one after the other: the last one's results only; load more goes on
		// with it from its page 2, and past its last page the list stays
		EditText words2 = (EditText) results.findViewById(R.id.search_title);
		// Only the last text counts: 10 rows, still 10 after 500 ms, so the earlier SUV search did
		// not add its rows.
		words2.setText("SUV");
		words2.setText("测");
		TestHost.until(() -> ArticleTest.rows(list) == 10);
		TestHost.idle(500);
		assertEquals(10, ArticleTest.rows(list));
		// The second page of the last text adds one row; a further load past its last page leaves
		// 11 rows and the list still visible.
		TestHost.loadMore(list);
		TestHost.until(() -> ArticleTest.rows(list) == 11);
		TestHost.loadMore(list);
		TestHost.idle(500);
		assertEquals(11, ArticleTest.rows(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		// words no title holds: the hint instead of the list
		((EditText) results.findViewById(R.id.search_title)).setText("没有这样的文章");
		TestHost.until(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, results.findViewById(R.id.content_th).getVisibility());

		// the history lives on in SQLite for the next search screen, until cleared
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.th).getVisibility());
		String shown = TestHost.texts(again.findViewById(R.id.lv));
		assertTrue(shown, shown.contains(word) && shown.contains("车"));
		again.findViewById(R.id.clear_lishi).performClick();
		assertEquals("", history());
		assertEquals(View.VISIBLE, again.findViewById(R.id.th).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.lv).getVisibility());
	}

	/** The titles of the in_order table, one a line. */
	private static String history() {
		StringBuilder sb = new StringBuilder();
		// Opens the app's database by the name cheping; try-with-resources closes the cursor and
		// the database even if the query throws.
		try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("cheping", 0, null);
				Cursor c = db.rawQuery("select title from in_order order by id", null)) {
			while (c.moveToNext()) {
				sb.append(c.getString(0)).append('\n');
			}
		}
		return sb.toString();
	}
}
