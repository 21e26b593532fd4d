/*
 * One shared wrapper over the "config" preferences file, remade when a different application
 * context arrives. Reads fall back to defaults, and every write commits at once.
 */
package com.zaldenix.voa.frame.components;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's settings, kept in SharedPreferences. loadString never returns null.
 */
public class ConfigManager {
	private static ConfigManager instance;
	private final Context context;
	private final SharedPreferences prefs;

	private ConfigManager(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigManager Instance(Context context) {
		// Application contexts are compared, so calls from any activity of one app share the
		// instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	public String loadString(String key) {
		String def = "";
		if ("media_saving_path".equals(key)) {
			// Only this key has a non-empty default: the audio folder under the app's private
			// files directory.
			def = new File(context.getFilesDir(), "audio").getAbsolutePath();
		}
		return prefs.getString(key, def);
	}

	public int loadInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		prefs.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
