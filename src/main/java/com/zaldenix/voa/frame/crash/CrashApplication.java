/*
 * A holder for the whole process, reached through getInstance, which is null until onCreate runs.
 * It sets up the image loader at start and makes the request queue and the background executor on
 * first use.
 */
package com.zaldenix.voa.frame.crash;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the request queue, the image loader, a background executor and the ad
 * settings that the list screen reads.
 */
public class CrashApplication extends Application {
	private static CrashApplication instance;

	/** Ad type as a decimal string: 1 own ads, 3 Google, 4 Weike, anything else Youdao. */
	public String firstLevel = "0";
	public String picUrl = "";
	public String url = "";
	public String description = "";

	private RequestQueue queue;
	private ExecutorService costTimeExecutors;

	public static CrashApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Every display without its own options caches images in memory and on disk.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(getDefaultDisplayImageOptionsBuilder().build()).build());
	}

	public synchronized RequestQueue getQueue() {
		if (queue == null) {
			// Made once and kept; synchronized so that two threads cannot each create one.
			queue = Volley.newRequestQueue(this);
		}
		return queue;
	}

	public DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
		// Returns a new builder on each call, so a caller may change it without affecting others.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	public synchronized ExecutorService getCostTimeExecutors() {
		if (costTimeExecutors == null) {
			// A single thread: submitted tasks run one at a time, in the order they were
			// submitted.
			costTimeExecutors = Executors.newSingleThreadExecutor();
		}
		return costTimeExecutors;
	}
}
