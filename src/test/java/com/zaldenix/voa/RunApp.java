/*
 * Drives the whole app under Robolectric against an in-process VoaServer, on a 360x640 dp screen
 * with native graphics. It builds MainActivity, pulls the list to refresh, waits for rows, prints
 * the action bar and each row, and saves a PNG. It then starts MusicService from the intent the
 * activity sent and taps the first article. StudyActivity is built from the intent that tap
 * started. Once 5 s of the 10 s audio has played, the test prints the study screen and saves a
 * second PNG.
 */
package com.zaldenix.voa;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.StudyActivity;
import com.zaldenix.voa.activity.widget.subtitlenew.SubtitleSynView;
import com.zaldenix.voa.service.MusicService;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import voaserver.VoaServer;

/**
 * Runs the app in Robolectric, its host: starts the stand-in server, launches MainActivity as
 * Android does, pulls the list to refresh as a user would, prints what the screen shows and
 * writes target/screen.png; then taps the first article and does the same with the study screen
 * (target/study.png), the player service started as Android starts it. Run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

	@Test
	public void run() throws Exception {
		VoaServer server = TestServer.start();
		try {
			// setup() runs create, start, resume and makes the window visible, as the system does
			// before a user sees the screen.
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
			screenshot(activity, "target/screen.png");

			// the device: the player service as Android starts it, audio of 10 s
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
			// Robolectric does not start services by itself, so the service is built from the
			// intent the activity sent and started with startId 1.
			Robolectric.buildService(MusicService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
			touch(list, 1, false);
			shadowOf(Looper.getMainLooper()).idle();
			StudyActivity study = Robolectric.buildActivity(StudyActivity.class, shadowOf(activity).getNextStartedActivity())
					.setup().get();
			TextView total = (TextView) study.findViewById(R.id.textView_alltime);
			// 00:10 shows that the 10 s duration from the media info provider has reached the
			// screen, so the audio is prepared.
			TestServer.await(() -> total.getText().toString().equals("00:10"));
			// 5200 ms of looper time moves playback past 5 s, and the next await waits until the
			// shown time reads 00:05.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
			TestServer.await(() -> ((TextView) study.findViewById(R.id.textView_currenttime)).getText().toString().equals("00:05"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			System.out.println("study: " + study.getTitle() + ", playing " + ((TextView) study.findViewById(R.id.textView_currenttime)).getText()
					+ " of " + total.getText() + ", sentence " + ((SubtitleSynView) study.findViewById(R.id.subtitle_view)).getCurrParagraph()
					+ ", quiz: " + ((TextView) study.findViewById(R.id.textView_answer_question_info)).getText());
			screenshot(study, "target/study.png");
		} finally {
			server.stop();
		}
	}

	static void screenshot(android.app.Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out: its width and height size the bitmap, and
		// createBitmap rejects a zero size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + file);
	}

	/** Drags the list down from its top, as a finger does. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// One gesture sharing a single downTime: down near the top at y 10, a move to y 150, then
		// up at y 200, 100 ms in all, so the list sees a downward drag from its top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** Touches the row at position as a finger does: a tap, or a hold past the long-press timeout. */
	public static void touch(ListView list, int position, boolean hold) {
		// A row outside the visible range has no child view, so the list is scrolled to it and
		// laid out by idling before the row is looked up.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Children are indexed from the first visible position, so position 5 with first visible 3
		// is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The press is at x 10 and the row's vertical middle, in list coordinates. A hold lasts
		// tap timeout plus long-press timeout plus 10 ms, so the long press fires; a tap lasts
		// only 10 ms.
		press(list, 10, row.getTop() + row.getHeight() / 2f,
				hold ? ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 10 : 10);
	}

	/** A finger down on the view at (x, y), held for ms, then up. */
	public static void press(View view, float x, float y, long ms) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Looper time passes between down and up, so the view's posted tap and long-press checks
		// can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// This idle lets the pressed state clear and the posted click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}
}
