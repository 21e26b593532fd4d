/*
 * Sends each protocol request through the application's Volley queue to a local stub server and
 * checks what the request parsed. Each request's listener stores the finished request in an
 * AtomicReference, and send waits until it is set, so parsed fields are read from the request
 * object itself. Tests that reuse a reference reset it to null first; otherwise send would return
 * before the new reply. setUp starts a server for each test and tearDown stops it.
 */
package com.zaldenix.voa.protocol;

import static com.zaldenix.voa.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zaldenix.voa.TestServer;
import com.zaldenix.voa.activity.listener.CommonCallBack;
import com.zaldenix.voa.activity.sqlite.mode.TestRecord;
import com.zaldenix.voa.activity.sqlite.mode.UserInfo;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.UserInfoManager;
import com.zaldenix.voa.util.JsonUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import voaserver.VoaServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	private VoaServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Queues the request, blocks until its listener has stored a reply, and returns the same
	 * request for its parsed fields.
	 */
	private <T extends BaseRequest> T send(T request, AtomicReference<Request<?>> answer) throws Exception {
		CrashApplication.getInstance().getQueue().add(request);
		await(() -> answer.get() != null);
		return request;
	}

	private TitleRequest titles(String maxid, int category) throws Exception {
		AtomicReference<Request<?>> answer = new AtomicReference<>();
		// A new reference for each call, so no reset is needed.
		return send(new TitleRequest(maxid, 1, category, null, answer::set), answer);
	}

	@Test
	public void titlesComeNewestFirstByPageAndCategory() throws Exception {
		// maxid "0" gives the newest page: 20 articles, 1026 first.
		TitleRequest first = titles("0", 0);
		assertEquals(20, first.voasTemps.size());
		assertEquals(1026, first.voasTemps.get(0).voaid);
		assertEquals("Rain returns to dry rivers", titles("1002", 0).voasTemps.get(0).title);
		// maxid "1007" gives the 6 older articles that scrolling loads on the list screen, and
		// "1001" gives none.
		assertEquals(6, titles("1007", 0).voasTemps.size());
		// A non-zero category filters: every article returned carries it.
		for (Voa v : titles("0", 3).voasTemps) {
			assertEquals(3, v.category);
		}
		assertEquals(0, titles("1001", 0).voasTemps.size());
	}

	@Test
	public void unreachableServerReachesTheErrorListener() throws Exception {
		// Aims the queue at a port where nothing listens, so the request fails and the error
		// listener is called instead of the reply listener.
		ConfigManager.Instance(CrashApplication.getInstance()).putString("server_url", "http://127.0.0.1:1");
		AtomicReference<VolleyError> error = new AtomicReference<>();
		CrashApplication.getInstance().getQueue().add(new TitleRequest("0", 1, 0, error::set, r -> { }));
		await(() -> error.get() != null);
	}

	private SearchRequest search(String word, int page) throws Exception {
		AtomicReference<Request<?>> answer = new AtomicReference<>();
		return send(new SearchRequest(word, page, answer::set), answer);
	}

	@Test
	public void searchGivesTheMatchedTextPageByPage() throws Exception {
		// "train" matches one article; titleFind and textFind hold its matched title and sentence.
		SearchRequest page1 = search("train", 1);
		assertEquals(1, page1.voasTemps.size());
		assertEquals("A faster train links two cities", page1.voasTemps.get(0).titleFind);
		assertEquals("A new train now links the two cities.", page1.voasTemps.get(0).textFind);
		// Pages hold 10 matches; page 9 is past the end and comes back empty rather than failing.
		assertEquals(10, search("the", 1).voasTemps.size());
		assertTrue(search("the", 2).voasTemps.size() > 0);
		assertEquals(0, search("the", 9).voasTemps.size());
		assertEquals(0, search("zebra", 1).voasTemps.size());
	}

	@Test
	public void quizAndRecordUpload() throws Exception {
		AtomicReference<Request<?>> answer = new AtomicReference<>();
		// An id with a quiz parses question and answer; an unknown id leaves bbcExam null.
		BBCExamRequest exam = send(new BBCExamRequest("1001", answer::set), answer);
		assertEquals("What filled the river?", exam.bbcExam.question);
		assertEquals("b", exam.bbcExam.answer);
		answer.set(null);
		assertNull(send(new BBCExamRequest("77", answer::set), answer).bbcExam);

		TestRecord record = new TestRecord();
		record.uid = "1";
		record.LessonId = 1001;
		record.UserAnswer = "a";
		answer.set(null);
		// The record goes up as JSON built by JsonUtil; the server keeps each upload's body in
		// records, where LessonId appears as a number.
		send(new RequestUpdateTestRecords(JsonUtil.buildJsonForTestRecord(Arrays.asList(record)), answer::set), answer);
		assertEquals(1, server.records.size());
		assertTrue(server.records.get(0).contains("\"LessonId\":1001"));
	}

	@Test
	public void creditsAreDeductedThenRefusedWhenShort() throws Exception {
		AtomicReference<Request<?>> answer = new AtomicReference<>();
		// A first argument of 2 is refused outright; each request with 1 succeeds and lowers
		// totalcredit by 20.
		UseCreditsRequest use = send(new UseCreditsRequest(2, 1001, answer::set), answer);
		assertFalse(use.isRequestSuccessful());
		// left runs 80, 60, 40, 20, 0, so five uses succeed before the next is refused.
		for (int left = 80; left >= 0; left -= 20) {
			answer.set(null);
			use = send(new UseCreditsRequest(1, 1001, answer::set), answer);
			assertTrue(use.isRequestSuccessful());
			assertEquals(left, use.totalcredit);
		}
		answer.set(null);
		assertFalse(send(new UseCreditsRequest(1, 1001, answer::set), answer).isRequestSuccessful());
	}

	@Test
	public void userInfoGivesCreditsOrFails() throws Exception {
		AtomicReference<Object> positive = new AtomicReference<>();
		AtomicReference<Object> negative = new AtomicReference<>();
		CommonCallBack callBack = new CommonCallBack() {
			@Override
			public void onPositive(Object object) {
				positive.set(object);
			}

			@Override
			public void onNegative(Object object) {
				negative.set(object);
			}
		};
		// User "2" reaches onPositive with a UserInfo holding 10 credits; "404" reaches
		// onNegative.
		UserInfoManager.getUserInfo("2", callBack);
		await(() -> positive.get() != null);
		assertEquals(10, ((UserInfo) positive.get()).credits);
		UserInfoManager.getUserInfo("404", callBack);
		await(() -> negative.get() != null);
	}
}
