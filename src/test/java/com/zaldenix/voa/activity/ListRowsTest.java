/*
 * Exercises the list rows of MainActivity against VoaServer. Each test starts as a fresh install,
 * with the list refreshed and wifi on. One test sets a downloaded file as the wake-up bell by long
 * press. Others collect from the list and from search results, keeping both lists in step, and
 * check that collect flags survive a refresh and a load-more over changed server data. The rest
 * cover free downloads while logged out up to a count, charged downloads when logged in, and the
 * download wheel's states.
 */
package com.zaldenix.voa.activity;

import static com.zaldenix.voa.activity.Screens.idle;
import static com.zaldenix.voa.activity.Screens.network;
import static com.zaldenix.voa.activity.Screens.row;
import static com.zaldenix.voa.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.zaldenix.resource.R;
import com.zaldenix.voa.RunApp;
import com.zaldenix.voa.TestServer;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.activity.widget.ProgressWheel;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.bizs.DLTaskInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import voaserver.VoaServer;

/** Long press, collect and download from the list's rows. */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {
	/**
	 * Tests that restart the server reassign this field, so tearDown always stops the latest
	 * server.
	 */
	private VoaServer server;
	private Screens s;
	private ConfigManager config;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		s = Screens.launchMain();
		config = ConfigManager.Instance(s.activity);
		s.pullToRefresh(20);
		// Downloads on wifi start at once; the logged-out download test shows that on mobile a
		// dialog must be confirmed first.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static int icon(View row, int id) {
		// Reads which drawable resource the button's image was created from, so it can be compared
		// with R.drawable ids.
		return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private DLTaskInfo task(int voaid) {
		// Tasks are looked up by voa_audio_ plus the article id; null means no task was ever made
		// for that article.
		return DLManager.getInstance(s.activity).getDLTaskInfo("voa_audio_" + voaid);
	}

	/** Taps the download control of the row of article 1027 - position. */
	private void download(int position) {
		row(s.list, position).findViewById(R.id.downloadbutton).performClick();
		idle();
	}

	/** A finger's tap, through the list, on a control of the shown row at position. */
	private void tapOn(int position, int id) {
		// getChildAt counts from the first visible row, so the position is offset by it.
		View control = s.list.getChildAt(position - s.list.getFirstVisiblePosition()).findViewById(id);
		Rect r = new Rect();
		control.getDrawingRect(r);
		// The control's rectangle is moved into the list's coordinates, so the press goes through
		// the list's own touch dispatch, which performClick skips.
		s.list.offsetDescendantRectToMyCoords(control, r);
		RunApp.press(s.list, r.centerX(), r.centerY(), 10);
	}

	private void downloaded(int voaid) throws Exception {
		// A task exists only once the download has started, hence the null check before
		// isCompleted.
		TestServer.await(() -> task(voaid) != null && task(voaid).isCompleted());
	}

	/**
	 * Clicks the positive button of the newest dialog, so it must follow the action that opened
	 * one.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void longPressMakesADownloadTheWakeUpBell() throws Exception {
		// Row 1 is long-pressed three times. First there is no download. Next the download exists,
		// and belladdress must hold the file's path. Last the file has been deleted. Each round
		// confirms the dialog and checks a different toast.
		RunApp.touch(s.list, 1, true);
		confirm();
		assertEquals("请先下载这篇文章的音频", toast());

		download(1);
		downloaded(1026);
		RunApp.touch(s.list, 1, true);
		confirm();
		File file = task(1026).getDownloadFile();
		assertEquals(file.getAbsolutePath(), config.loadString("belladdress"));
		assertEquals("起床铃声设置成功", toast());

		file.delete();
		RunApp.touch(s.list, 1, true);
		confirm();
		assertEquals("文件已丢失！", toast());
	}

	@Test
	public void collectFromACardOrASearchRowAndTheOtherListFollows() throws Exception {
		tapOn(1, R.id.collectbutton);
		// The flag reaches the database at once, and the row's icon changes with it.
		assertTrue(new VoaOp().findDataById(1026).favourite);
		assertEquals(R.drawable.news_collected, icon(row(s.list, 1), R.id.collectbutton));

		s.searchView().setQuery("island", true);
		ListView results = (ListView) s.activity.findViewById(R.id.search_list);
		// The test expects this query to match only article 1026, collected just above.
		TestServer.await(() -> results.getCount() == 1);
		assertEquals(R.drawable.news_collected, icon(row(results, 0), R.id.collectbutton));
		row(results, 0).findViewById(R.id.collectbutton).performClick();
		assertFalse(new VoaOp().findDataById(1026).favourite);
		assertEquals(R.drawable.news_uncollect, icon(row(results, 0), R.id.collectbutton));
		// Uncollecting in the search results must also change the main list's icon, so both lists
		// follow one state.
		assertEquals(R.drawable.news_uncollect, icon(row(s.list, 1), R.id.collectbutton));

		row(results, 0).findViewById(R.id.downloadbutton).performClick();
		downloaded(1026);
		idle();
		// The search row's download icon changes once the task completes.
		assertEquals(R.drawable.news_downloaded, icon(row(results, 0), R.id.downloadbutton));
	}

	@Test
	public void collectedArticlesStayCollectedThroughARefreshAndALoadMore() throws Exception {
		tapOn(2, R.id.collectbutton);
		// a search stores 1001, which the list's load-more sends again
		SearchView search = s.searchView();
		search.setQuery("dry", true);
		ListView results = (ListView) s.activity.findViewById(R.id.search_list);
		TestServer.await(() -> results.getCount() == 1);
		row(results, 0).findViewById(R.id.collectbutton).performClick();
		search.clearFocus();

		// the server now has a newer article, and new titles and read counts for both
		int port = server.port();
		server.stop();
		File dir = Files.createTempDirectory("server").toFile();
		// The edited copy changes the title and read count of both collected articles and appends
		// article 1027.
		String data = new String(Files.readAllBytes(new File("stubs/server/data.txt").toPath()), "UTF-8")
				.replace("|268|Old computers", "|300|New computers").replace("|100|Rain returns", "|150|Rain comes back")
				+ "A|1027|1|2015-03-27 08:00|sound0.wav|10|A newer article|新文章\n";
		Files.write(new File(dir, "data.txt").toPath(), data.getBytes("UTF-8"));
		server = new VoaServer(dir).start(port);

		RunApp.pull(s.list);
		// 1027 appearing in the database shows that the refresh answer was stored.
		TestServer.await(() -> new VoaOp().findDataById(1027) != null);
		idle();
		// With 1027 on top, every article moves down one. Article 1025, collected as row 2, is now
		// row 3, and it must show its new title and count with the collected icon kept.
		View row = row(s.list, 3);
		assertEquals("New computers get a second life", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("300次阅读", ((TextView) row.findViewById(R.id.readcount)).getText().toString());
		assertEquals(R.drawable.news_collected, icon(row, R.id.collectbutton));
		assertTrue(new VoaOp().findDataById(1025).favourite);

		Screens.scrollToTheEnd(s.list);
		// Load-more brings 1001 back as row 27 of 28, with its new title and still collected.
		TestServer.await(() -> s.list.getCount() == 28);
		row = row(s.list, 27);
		assertEquals("Rain comes back to dry rivers", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.news_collected, icon(row, R.id.collectbutton));
		assertTrue(new VoaOp().findDataById(1001).favourite);
	}

	@Test
	public void loggedOutDownloadsAreFreeUpToTheLimit() throws Exception {
		// Logged out, the first download is free; it raises download_num_with_no_integral to 1 and
		// saves temp_audio_1026.wav under media_saving_path.
		download(1);
		assertEquals("免费下载，不消耗积分", toast());
		downloaded(1026);
		idle();
		assertEquals(1, config.loadInt("download_num_with_no_integral"));
		assertTrue(new File(config.loadString("media_saving_path"), "temp_audio_1026.wav").isFile());
		assertEquals(R.drawable.news_downloaded, icon(row(s.list, 1), R.id.downloadbutton));
		// A second tap on a downloaded article starts no new task; only a toast appears.
		download(1);
		assertEquals("已下载", toast());

		// With -1 given in place of a network type, the tap is refused with a toast.
		network(-1);
		download(2);
		assertEquals("请检查网络连接", toast());
		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile no task exists until the dialog is confirmed.
		download(2);
		assertNull(task(1025));
		confirm();
		downloaded(1025);

		// At a count of 5, a logged-out download is refused and no task is made for 1024.
		config.putInt("download_num_with_no_integral", 5);
		download(3);
		assertEquals("您还没有登录，请先登录", toast());
		assertNull(task(1024));
	}

	@Test
	public void loggedInDownloadsAreChargedUnlessVip() throws Exception {
		// With the free count used up and a user id set, the download is charged on the server;
		// user 2 gets the refusal toast and no task.
		config.putInt("download_num_with_no_integral", 5);
		AccountManager.getInstance().userId = "2";
		download(1);
		TestServer.await(() -> "您的积分不够，您可以通过完成任务获取积分或购买vip！".equals(toast()));
		assertNull(task(1026));

		// User 1 is charged 20 credits, leaving 80 in the server's table, and the download goes
		// ahead.
		AccountManager.getInstance().userId = "1";
		download(1);
		downloaded(1026);
		TestServer.await(() -> "下载扣除20积分，您还剩下80积分".equals(toast()));
		assertEquals(80, (int) server.credits.get("1"));

		// With isvip 1 the download is free: the server's credits stay at 80 and the local free
		// count stays at 5.
		config.putInt("isvip", 1);
		download(2);
		downloaded(1025);
		idle();
		assertEquals(80, (int) server.credits.get("1"));
		assertEquals(5, config.loadInt("download_num_with_no_integral"));
	}

	@Test
	public void theWheelShowsTheDownloadStateAndATapResumes() throws Exception {
		// With the server stopped, the download fails, and the task's state is expected to become
		// -1.
		int port = server.port();
		server.stop();
		download(1);
		TestServer.await(() -> task(1026) != null && task(1026).state == -1);
		idle();
		View row = row(s.list, 1);
		ProgressWheel wheel = (ProgressWheel) row.findViewById(R.id.videodownload_wheel);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.downloadbutton).getVisibility());
		// The row swaps the download button for the wheel, which shows E for state -1.
		assertEquals("E", wheel.getText());

		String[] shown = { "0%", "W", "0%", "0%", "P" };
		// Each state is written straight into the task and the row is fetched again, so the wheel
		// must follow the task's state with no new event from the downloader.
		for (int state = 0; state <= 4; state++) {
			task(1026).state = state;
			assertEquals(shown[state], ((ProgressWheel) row(s.list, 1).findViewById(R.id.videodownload_wheel)).getText());
		}
		// A tap on the wheel in state 1 only toasts. In state 4 it resumes the download, the
		// server is back on its old port, and the free count reaches 1.
		task(1026).state = 1;
		row(s.list, 1).findViewById(R.id.videodownload_wheel).performClick();
		assertEquals("下载任务正在等待", toast());

		server = new VoaServer(new File("stubs/server")).start(port);
		task(1026).state = 4;
		row(s.list, 1).findViewById(R.id.videodownload_wheel).performClick();
		downloaded(1026);
		assertEquals(1, config.loadInt("download_num_with_no_integral"));
	}
}
