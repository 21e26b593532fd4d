/*
 * Stand-in for the SlidingMenu library's activity (the library can't be had here; see README).
 * Plain: an ActionBarSherlock fragment activity with a SlidingMenu that only keeps its state.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private final SlidingMenu slidingMenu = new SlidingMenu();

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
