/*
 * Checks two VoaDataManager jobs against the test database. Changing an article's favourite flag
 * writes it to the article's row and tells every registered observer in registration order.
 * setCurrDetail answers from stored details when some exist, and otherwise fetches them from the
 * server, stores them and keeps them in voaDetailsTemp.
 */
package com.zaldenix.voa.manager;

import static com.zaldenix.voa.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldenix.voa.TestServer;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.activity.sqlite.op.VoaDetailOp;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import voaserver.VoaServer;

@RunWith(RobolectricTestRunner.class)
public class VoaDataManagerTest {

	@Test
	public void collectIsStoredAndEveryObserverTold() {
		Voa voa = new Voa();
		voa.voaid = 7;
		// Stored first, so findDataById has a row to read the flag from.
		new VoaOp().saveData(Arrays.asList(voa));
		List<String> told = new ArrayList<>();
		VoaDataManager vdm = VoaDataManager.getInstance();
		vdm.registObserser((id, fav) -> told.add("a" + id + fav));
		vdm.registObserser((id, fav) -> told.add("b" + id + fav));
		vdm.addDataToCollection(7);
		assertTrue(new VoaOp().findDataById(7).favourite);
		vdm.deleteDataByCollection(7);
		assertFalse(new VoaOp().findDataById(7).favourite);
		// Each change reaches both observers, a before b, with the id and the new flag.
		assertEquals(Arrays.asList("a7true", "b7true", "a7false", "b7false"), told);
	}

	@Test
	public void detailsComeFromTheDatabaseBeforeTheNetwork() throws Exception {
		Voa voa = new Voa();
		voa.voaid = 1003;
		VoaDetail stored = new VoaDetail();
		stored.voaid = 1003;
		stored.sentence = "stored sentence";
		new VoaDetailOp().saveData(Arrays.asList(stored));
		// no server: the stored sentence comes at once
		ConfigManager.Instance(CrashApplication.getInstance()).putString("server_url", "http://127.0.0.1:1");
		AtomicReference<ArrayList<VoaDetail>> got = new AtomicReference<>();
		VoaDataManager.getInstance().setCurrDetail(voa, got::set);
		// No await precedes this check, so the callback has run before setCurrDetail returns.
		assertEquals("stored sentence", got.get().get(0).sentence);

		VoaServer server = TestServer.start();
		try {
			voa.voaid = 1004;
			got.set(null);
			// 1004 has nothing stored, so the details arrive from the server later: 4 sentences,
			// the second starting at 2500 ms, then stored and kept as voaDetailsTemp.
			VoaDataManager.getInstance().setCurrDetail(voa, got::set);
			await(() -> got.get() != null);
			assertEquals(4, got.get().size());
			assertEquals(2500, got.get().get(1).startTime);
			assertEquals(4, new VoaDetailOp().findDataByVoaId(1004).size());
			assertEquals(got.get(), VoaDataManager.getInstance().voaDetailsTemp);
		} finally {
			// Stopped in finally, since this test starts its own server rather than one per test.
			server.stop();
		}
	}
}
