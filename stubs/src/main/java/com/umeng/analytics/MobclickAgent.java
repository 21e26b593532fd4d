/*
 * Stand-in for Umeng's analytics agent (an outside service; see README). Plain: it only logs.
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
	public static void onPageStart(String page) {
		Log.d("MobclickAgent", "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d("MobclickAgent", "page end " + page);
	}
}
