/*
 * Holds a launched MainActivity with the views tests use, plus static helpers that act as a user
 * on it and let the main looper run. launchMain builds the activity through create, start and
 * resume, finds the list fragment in the content frame and the news list, then idles so layout and
 * posted work have run before any row is read. Helpers that cause network work end with
 * TestServer.await on the list count, because replies arrive on other threads.
 */
package com.zaldenix.voa.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.zaldenix.resource.R;
import com.zaldenix.voa.RunApp;
import com.zaldenix.voa.TestServer;
import com.zaldenix.voa.activity.fragment.NewsListFragment;
import com.zaldenix.voa.frame.crash.CrashApplication;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The list screen as the app starts it, and what a user does on it. */
public class Screens {
	/**
	 * Kept so tests can pause and resume the activity and reach its fragment and list directly.
	 */
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public NewsListFragment fragment;
	public ListView list;

	public static Screens launchMain() {
		Screens s = new Screens();
		s.controller = Robolectric.buildActivity(MainActivity.class).setup();
		s.activity = s.controller.get();
		s.fragment = (NewsListFragment) s.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		s.list = (ListView) s.activity.findViewById(R.id.news_list);
		idle();
		return s;
	}

	/** Runs what is due on the main thread, layout passes included. */
	public static void idle() {
		// Advances the main looper's clock by 50 ms, running what falls due; work posted for later
		// stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * rowsAfter counts articles only; the + 1 is the header, so 20 waits for 21 rows.
	 */
	public void pullToRefresh(int rowsAfter) throws InterruptedException {
		RunApp.pull(list);
		TestServer.await(() -> list.getCount() == rowsAfter + 1);
	}

	/** A row of the list as its adapter binds it; position 1 is the first article. */
	public static View row(ListView list, int position) {
		// Binding with no recycled view builds a fresh row, so the result does not depend on what
		// is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls a list to its last row, where the list's scroll listener sees it come to rest. */
	public static void scrollToTheEnd(ListView list) throws Exception {
		// Selecting the last row moves there without a scroll-state change, so the listener is
		// read from AbsListView's private field by reflection and told the scroll came to rest.
		list.setSelection(list.getCount() - 1);
		idle();
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((android.widget.AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
				android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public SearchView searchView() {
		activity.findViewById(R.id.mainmenu_search).performClick();
		idle();
		return find(activity.getWindow().getDecorView(), SearchView.class);
	}

	/**
	 * Depth-first search of the view tree for the first view of the type; null when none matches.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** type: -1 none, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) CrashApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network so the app sees no connection; otherwise a
		// connected network of that type is set.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
