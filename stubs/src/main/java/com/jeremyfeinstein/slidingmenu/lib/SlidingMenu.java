/*
 * Stand-in for the SlidingMenu library's menu (the library can't be had here; see README).
 * Plain: it keeps whether the menu is showing; there is no menu view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {
	private boolean showing;

	public void toggle() {
		showing = !showing;
	}

	public boolean isMenuShowing() {
		return showing;
	}
}
