/*
 * A singleton made lazily that reads the user id once from settings; VIP needs both a user id and
 * isvip stored as 1.
 */
package com.zaldenix.voa.manager;

import android.content.Context;

import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;

/**
 * The signed-in user, read from the stored settings "userId" and "isvip". The app has no sign-in
 * or purchase screen: by default nobody is logged in and nobody is VIP.
 */
public class AccountManager {
	private static AccountManager instance;

	public String userId;

	private AccountManager() {
		// The id is read only here, so a userId stored later is not seen until the process starts
		// again.
		userId = ConfigManager.Instance(CrashApplication.getInstance()).loadString("userId");
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public boolean checkUserLogin() {
		return userId != null && !userId.equals("");
	}

	public boolean isVip(Context context) {
		// An unset isvip reads as 0, so VIP is false by default.
		return checkUserLogin() && ConfigManager.Instance(context).loadInt("isvip") == 1;
	}
}
