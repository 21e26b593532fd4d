/*
 * Drives the study screen the way a user reaches it. The list screen is launched, the MusicService
 * it starts is created from the recorded intent, the list is pulled, and tapping a row yields the
 * StudyActivity intent, which is then built and set up. The shadow media player reports every
 * audio as 10 s, so open waits for the total time to read 00:10 before a test begins. Player state
 * comes from the service's ListPlayer and screen state from views and drawables; play advances the
 * looper and waits for the seek bar to catch up. Sticky events are cleared first because the
 * default EventBus is static state shared by every test.
 */
package com.zaldenix.voa.service;

import static com.zaldenix.voa.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldenix.play.ListPlayer;
import com.zaldenix.resource.R;
import com.zaldenix.voa.RunApp;
import com.zaldenix.voa.TestServer;
import com.zaldenix.voa.activity.Screens;
import com.zaldenix.voa.activity.StudyActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaExamOp;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.activity.widget.subtitlenew.SubtitleSynView;
import com.zaldenix.voa.event.ChangeListPlayModeEvent;
import com.zaldenix.voa.event.NextEvent;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.PlayOneInListEvent;
import com.zaldenix.voa.event.PrevEvent;
import com.zaldenix.voa.event.SurfaceDestoryedEvent;
import com.zaldenix.voa.event.SurfaceReadyEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import voaserver.VoaServer;

/** The study screen's jobs, opened from the list screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class StudyScreenTest {
	private VoaServer server;
	private Screens list;
	private ServiceController<MusicService> serviceController;
	private MusicService service;
	/**
	 * Always the latest opened screen; tests that reopen destroy the old one first.
	 */
	private ActivityController<StudyActivity> studyController;
	private StudyActivity study;

	@Before
	public void setUp() throws Exception {
		EventBus.getDefault().removeAllStickyEvents();
		server = TestServer.start();
		// the device: every audio plays as 10 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		list = Screens.launchMain();
		// Robolectric only records a started service, so it is built and created here from the
		// intent the list activity sent.
		serviceController = Robolectric.buildService(MusicService.class, shadowOf(list.activity).getNextStartedService()).create();
		service = serviceController.get();
		list.pullToRefresh(20);
		// Position 1 is the first article, 1026.
		open(1);
	}

	@After
	public void tearDown() {
		studyController.pause().stop().destroy();
		serviceController.destroy();
		server.stop();
	}

	/** Taps the article at the list's position and opens the study screen as Android does. */
	private void open(int position) throws Exception {
		RunApp.touch(list.list, position, false);
		idle();
		// Robolectric only records startActivity, so the screen is built from that recorded
		// intent, carrying the extras the list sent.
		studyController = Robolectric.buildActivity(StudyActivity.class, shadowOf(list.activity).getNextStartedActivity()).setup();
		study = studyController.get();
		TestServer.await(() -> text(R.id.textView_alltime).equals("00:10"));
	}

	private String text(int id) {
		return ((TextView) study.findViewById(id)).getText().toString();
	}

	private SubtitleSynView subtitles() {
		return (SubtitleSynView) study.findViewById(R.id.subtitle_view);
	}

	/** Lets the audio play for ms, until the screen shows where it is. */
	private void play(int ms) throws Exception {
		// Advancing the looper clock by ms moves the shadow player on by as much; waiting for the
		// seek bar to match makes sure the screen has shown the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		int position = service.mListPlayer.getCurrentPosition();
		TestServer.await(() -> ((SeekBar) study.findViewById(R.id.small_seekBar_player)).getProgress() == position);
	}

	private void assertAt(int ms) {
		int position = service.mListPlayer.getCurrentPosition();
		// Accepts a position from ms up to 99 ms past it.
		assertTrue("at " + position, position >= ms && position < ms + 100);
	}

	private static void tap(View view) {
		RunApp.press(view, 1, 1, 10);
	}

	private int background(int id) {
		// The resource the background was created from, which tells the play and pause images
		// apart.
		return shadowOf(study.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theTappedArticlePlaysWithItsSubtitles() throws Exception {
		assertEquals("A quiet island welcomes visitors", study.getTitle());
		assertEquals(1026, service.mListPlayer.getCurrentItem().voaid);
		assertEquals(View.GONE, study.findViewById(R.id.subtitle_waiting_layout).getVisibility());
		// 1026 has 4 sentences; at 5200 ms the third has started, paragraph 2.
		assertEquals(4, subtitles().getSubtitleCount());
		play(5200);
		assertEquals("00:05", text(R.id.textView_currenttime));
		assertEquals(2, subtitles().getCurrParagraph());
	}

	@Test
	public void playPauseSeekAndSentenceButtons() throws Exception {
		study.findViewById(R.id.play_pause).performClick();
		assertTrue(service.mListPlayer.isPausing());
		assertEquals(R.drawable.play_button, background(R.id.play_pause));
		study.findViewById(R.id.play_pause).performClick();
		assertTrue(service.mListPlayer.isInPlayingBackState());
		assertEquals(R.drawable.pause_button, background(R.id.play_pause));

		SeekBar seekBar = (SeekBar) study.findViewById(R.id.small_seekBar_player);
		// Calls the seek bar's listener as a user drag would, to 7600 ms, inside the last
		// sentence, which starts at 7500.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 7600, true);
		play(0);
		assertEquals(3, subtitles().getCurrParagraph());
		assertAt(7600);
		// Next in the last sentence has nowhere to go, so the position stays.
		study.findViewById(R.id.next_button).performClick();
		assertAt(7600);
		// Former from 7600 goes to 5000, the start of the sentence before the current one.
		study.findViewById(R.id.former_button).performClick();
		play(0);
		assertAt(5000);
		assertEquals(2, subtitles().getCurrParagraph());
		// Next from there goes to 7500, the last sentence's start.
		study.findViewById(R.id.next_button).performClick();
		play(0);
		assertAt(7500);

		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
		play(0);
		// In the first sentence former does not move, so the position stays at 100.
		study.findViewById(R.id.former_button).performClick();
		assertAt(100);
	}

	@Test
	public void abRepeatLoopsBetweenTheTwoMarksUntilCancelled() throws Exception {
		View ab = study.findViewById(R.id.function_button);
		play(1000);
		ab.performClick();
		// B is marked 2000 ms after A, at 3000.
		play(2000);
		ab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// back at A at once, and again each time B is passed
		assertAt(1000);
		play(1500);
		assertAt(2500);
		// 700 ms more passes B at 3000, so playback has jumped back to A and sits below 2000.
		play(700);
		assertTrue(service.mListPlayer.getCurrentPosition() < 2000);
		// A third tap clears the marks; 3000 ms of play then carries on past B without a jump.
		ab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		play(3000);
		assertTrue(service.mListPlayer.getCurrentPosition() > 3000);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theServiceHandlesStopNextModeListAndSurfaceEvents() throws Exception {
		ListPlayer<Voa> player = service.mListPlayer;
		// Next and Prev walk the play list in the list screen's order: 1026, then 1025.
		EventBus.getDefault().post(new NextEvent());
		assertEquals(1025, player.getCurrentItem().voaid);
		EventBus.getDefault().post(new PrevEvent());
		assertEquals(1026, player.getCurrentItem().voaid);
		EventBus.getDefault().post(new ChangeListPlayModeEvent(ListPlayer.PlayMode.SINGLE_LOOP));
		assertEquals("single loop", player.getPlayMode());

		// same list, another position: it plays
		List<Voa> playing = player.getPlayList();
		// Index 2 of the same list is 1024.
		EventBus.getDefault().post(new PlayOneInListEvent<Voa>(playing, 2));
		assertEquals(1024, player.getCurrentItem().voaid);
		// another list holding the playing article: the list changes, the audio goes on
		List<Voa> other = new ArrayList<Voa>(new VoaOp().findDataByCategory(20, 4));
		other.add(0, player.getCurrentItem());
		// Kept to show the next event posts no new PlayItemEvent, since the playing item stays the
		// same.
		Object item = EventBus.getDefault().getStickyEvent(PlayItemEvent.class);
		EventBus.getDefault().post(new PlayOneInListEvent<Voa>(other, 0));
		// assertSame proves the player holds the given list object itself.
		assertSame(other, player.getPlayList());
		assertSame(item, EventBus.getDefault().getStickyEvent(PlayItemEvent.class));
		// another list and article: it plays
		EventBus.getDefault().post(new PlayOneInListEvent<Voa>(new VoaOp().findDataByCategory(20, 4), 1));
		assertEquals(1019, player.getCurrentItem().voaid);
		assertEquals(1019, ((PlayItemEvent<Voa>) EventBus.getDefault().getStickyEvent(PlayItemEvent.class)).item.voaid);

		// Runs the posted preparation so 1019 is prepared before the surface events, which carry
		// no assertion of their own.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isAlreadyGetPrepared());
		EventBus.getDefault().post(new SurfaceReadyEvent(new SurfaceView(study).getHolder()));
		EventBus.getDefault().post(new SurfaceDestoryedEvent());

		// Stop completes playback, leaves the foreground and turns the screen's button back to
		// play.
		EventBus.getDefault().post(new com.zaldenix.voa.event.StopEvent());
		assertTrue(player.isCompleted());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(R.drawable.play_button, background(R.id.play_pause));
	}

	@Test
	public void theNotificationControlsThePlayerAndOpensTheStudyScreen() throws Exception {
		// the third article, so that it has a neighbour on each side
		studyController.pause().stop().destroy();
		// Position 3 plays 1024, whose neighbours in the list are 1025 and 1023.
		open(3);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Dancing as exercise", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Prev", notification.actions[0].title.toString());
		// actions[1] moves to 1023 and actions[0] back to 1024; two rounds show the newest
		// notification's intents keep working after each change.
		for (int pair = 0; pair < 2; pair++) {
			shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
			idle();
			assertEquals(1023, service.mListPlayer.getCurrentItem().voaid);
			shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
			idle();
			assertEquals(1024, service.mListPlayer.getCurrentItem().voaid);
		}
		notification = shadowOf(service).getLastForegroundNotification();
		// The content intent's start is read from the application rather than the list activity.
		notification.contentIntent.send();
		Intent opened = shadowOf(list.activity.getApplication()).getNextStartedActivity();
		assertEquals(StudyActivity.class.getName(), opened.getComponent().getClassName());
		// actions[2] ends playback and the foreground state as StopEvent does.
		notification.actions[2].actionIntent.send();
		idle();
		assertTrue(service.mListPlayer.isCompleted());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void theQuizGradesTheFirstTapAndUploadsTheRecord() throws Exception {
		// The question for 1026 comes from the server and is stored as one row.
		TestServer.await(() -> text(R.id.textView_answer_question_info).equals("How do people travel on the island?"));
		assertEquals(1, new VoaExamOp().findDataByVoaId(1026).size());
		// Answer 1 is wrong: its tick shows wrong, answer 2's tick shows right, and answer 2's
		// text turns red.
		tap(study.findViewById(R.id.textView_answer_answer1_info));
		ImageView tick1 = (ImageView) study.findViewById(R.id.answer1_tick);
		ImageView tick2 = (ImageView) study.findViewById(R.id.answer2_tick);
		assertEquals(R.drawable.tickwrong, shadowOf(tick1.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tickright, shadowOf(tick2.getDrawable()).getCreatedFromResId());
		assertEquals(0xffff0000, ((TextView) study.findViewById(R.id.textView_answer_answer2_info)).getCurrentTextColor());
		// Only the first tap is graded: answer 3's tick stays hidden.
		tap(study.findViewById(R.id.textView_answer_answer3_info));
		assertEquals(View.INVISIBLE, study.findViewById(R.id.answer3_tick).getVisibility());

		// Closing the screen uploads the record: answer a, result 0 for the wrong pick.
		studyController.pause().stop().destroy();
		TestServer.await(() -> server.records.size() == 1);
		assertTrue(server.records.get(0).contains("\"LessonId\":1026"));
		assertTrue(server.records.get(0).contains("\"UserAnswer\":\"a\""));
		assertTrue(server.records.get(0).contains("\"AnswerResult\":0"));

		// again, with no server: the stored question, and the right answer
		server.stop();
		// With the server stopped the question comes from the database, and picking the right
		// answer leaves answer 1's tick hidden.
		open(1);
		assertEquals("How do people travel on the island?", text(R.id.textView_answer_question_info));
		tap(study.findViewById(R.id.textView_answer_answer2_info));
		assertEquals(R.drawable.tickright, shadowOf(((ImageView) study.findViewById(R.id.answer2_tick)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, study.findViewById(R.id.answer1_tick).getVisibility());
		// Replaces the stopped server so tearDown has a running one to stop.
		server = new VoaServer(new File("stubs/server")).start(0);
	}
}
