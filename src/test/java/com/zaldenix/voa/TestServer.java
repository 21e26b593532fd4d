/*
 * Shared setup for the app tests. start clears the cached instance fields of three singletons by
 * reflection. It then starts VoaServer on the stubs/server files and stores its URL as the app's
 * server_url. await polls a condition while running the main looper.
 */
package com.zaldenix.voa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaDataManager;
import com.zaldenix.voa.frame.crash.CrashApplication;

import cn.aigestudio.downloader.bizs.DLManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import voaserver.VoaServer;

/** Starts the stand-in server in-process and points the app's server_url at it. */
public class TestServer {

	/** Each test starts as a fresh install: the app's singletons are dropped first. */
	public static VoaServer start() throws Exception {
		// Each class must declare a static field named instance, or getDeclaredField throws.
		// Without this, state from an earlier test in the same JVM would carry over through these
		// fields.
		for (Class<?> c : new Class<?>[] { DLManager.class, VoaDataManager.class, AccountManager.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		VoaServer server = new VoaServer(new File("stubs/server")).start(0);
		ConfigManager.Instance(CrashApplication.getInstance()).putString("server_url", server.url());
		return server;
	}

	/** Runs the main looper until the condition holds, as answers arrive there. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The loop ends when the condition holds or after 10 s of wall time. The 10 ms sleeps give
		// the request threads time to post their answers to the looper.
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no answer in time", done.getAsBoolean());
	}
}
