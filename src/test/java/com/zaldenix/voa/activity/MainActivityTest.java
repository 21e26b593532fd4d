/*
 * Drives the main list screen under Robolectric against a local stub server. Each test starts a
 * server, launches MainActivity through Screens, then acts as a user would (pulling, scrolling,
 * tapping, using menus) and checks rows, toasts and started activities. Rows are read by binding
 * them from the list's adapter, where position 0 is always the pull header, so articles start at
 * 1. Replies to network steps arrive asynchronously, so those steps are followed by
 * TestServer.await on a condition. tearDown stops the server.
 */
package com.zaldenix.voa.activity;

import static com.zaldenix.voa.activity.Screens.idle;
import static com.zaldenix.voa.activity.Screens.row;
import static com.zaldenix.voa.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.youdao.sdk.nativeads.YouDaoAdAdapter;
import com.zaldenix.adsdk.nativeads.ZaldenixAdAdapter;
import com.zaldenix.resource.R;
import com.zaldenix.voa.RunApp;
import com.zaldenix.voa.TestServer;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.adapter.NewCardListAdapter;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaDataManager;

import android.widget.HeaderViewListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import voaserver.VoaServer;

/** The list screen's jobs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private VoaServer server;
	/**
	 * Replaced by a second launch in launchShowsTheStoredArticles, so the screen reads the stored
	 * rows at start.
	 */
	private Screens s;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		s = Screens.launchMain();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Binds the row at position afresh and reads its title text; position 0 is the header, so the
	 * first article is 1.
	 */
	private String name(int position) {
		return ((TextView) row(s.list, position).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void launchShowsTheStoredArticles() {
		// An empty database leaves only the header row, hence a count of 1.
		assertEquals("fresh install: only the pull header", 1, s.list.getCount());
		Voa voa = new Voa();
		voa.voaid = 5;
		voa.title = "Stored one";
		voa.creattime = "2015-01-02 10:00";
		voa.readcount = "12";
		// Written straight to the database; the test then relaunches so the screen loads the row
		// at start.
		new VoaOp().saveData(java.util.Arrays.asList(voa));
		s = Screens.launchMain();
		View row = row(s.list, 1);
		assertEquals("Stored one", name(1));
		// The row shows only the date part of creattime, and readcount with a suffix.
		assertEquals("2015-01-02", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("12次阅读", ((TextView) row.findViewById(R.id.readcount)).getText().toString());
	}

	@Test
	public void pullToRefreshShowsNewerArticlesOrSaysWhy() throws Exception {
		// A first pull on an empty list fetches the server's newest 20 articles: 21 rows with the
		// header.
		s.pullToRefresh(20);
		assertEquals("A quiet island welcomes visitors", name(1));
		idle();
		// The first article's top equals one divider height, so the header row above it has no
		// height once it is hidden.
		assertEquals("the hidden pull header takes no room", s.list.getDividerHeight(), s.list.getChildAt(1).getTop());
		// The pulled articles are also stored: a 100-row page from offset 0 holds exactly those
		// 20.
		assertEquals(20, new VoaOp().findDataByPage(100, 0).size());
		// A second pull finds nothing newer and only toasts; with the server stopped, the next
		// pull toasts a network message instead.
		s.pullToRefresh(20);
		TestServer.await(() -> "没有新文章".equals(toast()));
		server.stop();
		s.pullToRefresh(20);
		TestServer.await(() -> "请检查网络连接".equals(toast()));
	}

	@Test
	public void scrollingToTheEndLoadsOlderArticlesInTimeOrder() throws Exception {
		s.pullToRefresh(20);
		// Reaching the end loads the 6 older articles the server still holds, so 21 rows become
		// 27.
		Screens.scrollToTheEnd(s.list);
		TestServer.await(() -> s.list.getCount() == 27);
		// 1006 was written after 1007..1026's neighbours by time, so it leads the older ones
		assertEquals("Volunteers plant trees in the city", name(21));
		assertEquals("Rain returns to dry rivers", name(26));
		// A second scroll to the end has nothing left to load and toasts instead.
		Screens.scrollToTheEnd(s.list);
		TestServer.await(() -> "没有更多数据".equals(toast()));
	}

	@Test
	public void categoriesReloadTheList() throws Exception {
		s.pullToRefresh(20);
		// The category item shows the panel; picking a category hides it, sets the subtitle and
		// reloads the list with that category's 4 articles.
		shadowOf(s.activity).clickMenuItem(R.id.mainmenu_category);
		View panel = s.activity.findViewById(R.id.ll_newlist_category);
		assertEquals(View.VISIBLE, panel.getVisibility());
		s.activity.findViewById(R.id.ll_category_three).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("交通", s.activity.getSupportActionBar().getSubtitle());
		// Minus 1 discounts the header row.
		assertEquals(4, s.list.getCount() - 1);
		assertEquals("A bridge closes for repairs", name(1));
		// the action bar's drop-down: position 2 is category 4
		s.activity.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		// The expected size comes from the database for category 4, so the list matches the stored
		// articles of that category.
		assertEquals(new VoaOp().findDataByCategory(20, 4).size(), s.list.getCount() - 1);
		assertEquals("Dancing as exercise", name(1));
		shadowOf(s.activity).clickMenuItem(R.id.mainmenu_category);
		// Tapping the panel's right-hand part also hides it.
		s.activity.findViewById(R.id.ll_newlist_category_right).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void searchListsMatchesPageByPage() throws Exception {
		// Clicking the search item shows the search panel; searchView returns the SearchView found
		// in the window.
		SearchView searchView = s.searchView();
		View panel = s.activity.findViewById(R.id.search_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView results = (ListView) s.activity.findViewById(R.id.search_list);
		TextView info = (TextView) s.activity.findViewById(R.id.textView_search_info);

		// the SearchView submits no empty query; the fragment's own entry takes it
		s.fragment.searchAppointArticle("");
		assertEquals("搜索“”的结果", info.getText().toString());
		assertEquals(0, results.getCount());

		// Submitting searches the server, whose first page holds 10 matches.
		searchView.setQuery("the", true);
		TestServer.await(() -> results.getCount() == 10);
		assertEquals("搜索“the”的结果", info.getText().toString());
		View first = row(results, 0);
		assertTrue(((TextView) first.findViewById(R.id.matching_content)).getText().toString().startsWith("正文：“"));
		// the list binds a row scrolled away to another result: 1021 matched in its title, 1026 did not
		View recycled = results.getAdapter().getView(4, null, results);
		assertEquals("标题：“Birds return to the wetlands”", ((TextView) recycled.findViewById(R.id.matching_title)).getText().toString());
		// Rebinding the view that held result 4 to result 0, which did not match in its title,
		// must empty the title line rather than keep the old text.
		results.getAdapter().getView(0, recycled, results);
		assertEquals("", ((TextView) recycled.findViewById(R.id.matching_title)).getText().toString());
		// Reaching the end of the results fetches the next page and appends it.
		Screens.scrollToTheEnd(results);
		TestServer.await(() -> results.getCount() > 10);
		// Tapping a result from the second page marks it read in voaTemp and starts StudyActivity.
		RunApp.touch(results, 11, false);
		idle();
		assertTrue(VoaDataManager.getInstance().voaTemp.isReaded());
		assertEquals(StudyActivity.class.getName(), shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());

		// A word with no match replaces the info text and empties the list.
		searchView.setQuery("zebra", true);
		TestServer.await(() -> "没有搜索结果".equals(info.getText().toString()));
		assertEquals(0, results.getCount());
	}

	@Test
	public void latestOpensTheLastArticle() throws Exception {
		// With nothing stored and no "lately" value, the item starts no activity.
		shadowOf(s.activity).clickMenuItem(R.id.mainmenu_latest);
		idle();
		assertNull(shadowOf(s.activity).getNextStartedActivity());

		s.pullToRefresh(20);
		// The latest item reads this key to pick which stored article to open.
		ConfigManager.Instance(s.activity).putInt("lately", 1010);
		shadowOf(s.activity).clickMenuItem(R.id.mainmenu_latest);
		idle();
		Intent study = shadowOf(s.activity).getNextStartedActivity();
		assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
		assertEquals(1010, VoaDataManager.getInstance().voaTemp.voaid);
	}

	@Test
	public void tappingAnArticleOpensTheStudyScreen() throws Exception {
		s.pullToRefresh(20);
		// Position 2 is 1025, since 1026 is the first article after the header.
		RunApp.touch(s.list, 2, false);
		Voa tapped = VoaDataManager.getInstance().voaTemp;
		assertEquals(1025, tapped.voaid);
		assertTrue(tapped.isReaded());
		// A dialog is shown while opening and is no longer showing once StudyActivity has been
		// started.
		assertTrue(ShadowDialog.getLatestDialog() != null);
		Intent study = shadowOf(s.activity).getNextStartedActivity();
		assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
		assertEquals(0, study.getIntExtra("source", -1));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void adsFollowVipAndAdType() {
		// Each case pairs a firstLevel value with the adapter class the list must wrap; pause then
		// resume makes the activity choose its adapter again.
		Object[][] cases = { { "1", ZaldenixAdAdapter.class }, { "3", NewCardListAdapter.class },
				{ "4", NewCardListAdapter.class }, { "0", YouDaoAdAdapter.class } };
		for (Object[] c : cases) {
			CrashApplication.getInstance().firstLevel = (String) c[0];
			s.controller.pause().resume();
			// The header makes the list's adapter a HeaderViewListAdapter, so the check is on the
			// adapter it wraps.
			assertEquals(c[1], ((HeaderViewListAdapter) s.list.getAdapter()).getWrappedAdapter().getClass());
		}
		// A signed-in user with isvip 1 gets NewCardListAdapter even with firstLevel left at "0"
		// by the loop, which otherwise gives YouDaoAdAdapter.
		AccountManager.getInstance().userId = "1";
		ConfigManager.Instance(s.activity).putInt("isvip", 1);
		s.controller.pause().resume();
		assertEquals(NewCardListAdapter.class, ((HeaderViewListAdapter) s.list.getAdapter()).getWrappedAdapter().getClass());
	}

	@Test
	public void homeTogglesTheSlidingMenu() {
		// Each click on home flips the sliding menu between shown and hidden.
		shadowOf(s.activity).clickMenuItem(android.R.id.home);
		assertTrue(s.activity.getSlidingMenu().isMenuShowing());
		shadowOf(s.activity).clickMenuItem(android.R.id.home);
		assertTrue(!s.activity.getSlidingMenu().isMenuShowing());
	}
}
