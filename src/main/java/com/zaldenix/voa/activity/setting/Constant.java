/*
 * Fixed app values, plus the server address, which is read from settings on every call.
 */
package com.zaldenix.voa.activity.setting;

import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;

public class Constant {
	/** The server's base address when the setting server_url is not set. */
	private static final String DEFAULT_SERVER_URL = "http://app.learning.example";

	public static String getAppid() {
		return "221";
	}

	public static String getAppend() {
		return ".wav";
	}

	public static int getReadColor() {
		return 0xff999999;
	}

	public static int getUnreadColor() {
		return 0xff000000;
	}

	public static String getServerUrl() {
		String url = ConfigManager.Instance(CrashApplication.getInstance()).loadString("server_url");
		// loadString never returns null, so an unset server_url and an empty one both fall back to
		// the default.
		return url.equals("") ? DEFAULT_SERVER_URL : url;
	}
}
