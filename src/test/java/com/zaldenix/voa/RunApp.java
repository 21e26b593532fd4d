package com.zaldenix.voa;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import voaserver.VoaServer;

/**
 * Runs the app in Robolectric, its host: starts the stand-in server, launches MainActivity as
 * Android does, pulls the list to refresh as a user would, prints what the screen shows and
 * writes target/screen.png. Run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

	@Test
	public void run() throws Exception {
		VoaServer server = TestServer.start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.news_list);
			pull(list);
			TestServer.await(() -> list.getCount() > 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			System.out.println("action bar: " + activity.getSupportActionBar().getSubtitle()
					+ ", category drop-down at " + activity.getSupportActionBar().getSelectedNavigationIndex());
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
				if (name != null) {
					View row = list.getChildAt(i);
					System.out.println("row: " + name.getText() + " | " + ((TextView) row.findViewById(R.id.time)).getText()
							+ " | " + ((TextView) row.findViewById(R.id.readcount)).getText());
				}
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to target/screen.png");
		} finally {
			server.stop();
		}
	}

	/** Drags the list down from its top, as a finger does. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
	}
}
