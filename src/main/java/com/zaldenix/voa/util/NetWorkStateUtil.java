/*
 * Reports whether there is an active, connected network and of which kind, as 0, 1 or 2, using the
 * system ConnectivityManager.
 */
package com.zaldenix.voa.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldenix.voa.frame.crash.CrashApplication;

public class NetWorkStateUtil {

	/** 0 no network, 1 mobile, 2 wifi. */
	public static int getAPNType() {
		ConnectivityManager cm = (ConnectivityManager) CrashApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than wifi, mobile or otherwise, counts as 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}
}
