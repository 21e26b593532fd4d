/*
 * Checks VoaOp's queries and writes on six stored articles whose voaid order and creattime order
 * differ, so each expected list shows which order a query uses. The plain queries give voaid
 * descending; only the InTimeOrder ones follow creattime, newest first. ids reduces results to
 * voaids for short comparisons.
 */
package com.zaldenix.voa.activity.sqlite.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldenix.voa.activity.sqlite.mode.Voa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoaOpTest {
	private final VoaOp vop = new VoaOp();

	static Voa voa(int id, int category, String time) {
		Voa v = new Voa();
		v.voaid = id;
		v.category = category;
		v.creattime = time;
		v.title = "title " + id;
		return v;
	}

	static List<Integer> ids(List<Voa> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Voa v : list) {
			ids.add(v.voaid);
		}
		return ids;
	}

	@Before
	public void setUp() {
		// voaid order and time order differ: 4 is the newest by time
		vop.saveData(Arrays.asList(voa(1, 1, "2020-01-01"), voa(2, 2, "2020-01-02"), voa(3, 1, "2020-01-03"),
				voa(4, 1, "2020-01-09"), voa(5, 2, "2020-01-05"), voa(6, 1, "2020-01-04")));
	}

	@Test
	public void queriesGiveNewestFirst() {
		// With ids 6 to 1, skipping one and taking two gives 5 and 4; category 1 holds 6, 4, 3 and
		// 1.
		assertEquals(Arrays.asList(5, 4), ids(vop.findDataByPage(2, 1)));
		assertEquals(Arrays.asList(6, 4, 3), ids(vop.findDataByCategory(3, 1)));
		assertEquals(Arrays.asList(3, 1), ids(vop.findDataByPageAndCategory(1, 5, 2)));
		assertEquals(Arrays.asList(4, 3, 2), ids(vop.findOlderArticles(5, 3)));
		// Ids below 6 are 1 to 5; by creattime that is 4, 5, 3, 2, 1, where voaid order would put
		// 5 first.
		assertEquals(Arrays.asList(4, 5, 3, 2, 1), ids(vop.findOlderArticlesInTimeOrder(6, 20)));
		assertEquals(Arrays.asList(4, 3), ids(vop.findOlderArticlesByCategory(6, 2, 1)));
		assertEquals(Arrays.asList(4, 3, 1), ids(vop.findOlderArticlesByCategoryInTimeOrder(5, 20, 1)));
		assertEquals("title 3", vop.findDataById(3).title);
		// A missing id gives null rather than throwing.
		assertNull(vop.findDataById(99));
	}

	@Test
	public void saveDataKeepsStoredRowsWhileSaveOrUpdateTakesTheServersFieldsAndKeepsTheFavourite() {
		vop.updateFavourite(3, true);
		Voa fromServer = voa(3, 1, "2020-01-03");
		fromServer.title = "new title";
		// saveData keeps an existing row as stored: the old title stays and so does the favourite
		// set above.
		vop.saveData(Arrays.asList(fromServer));
		assertTrue(vop.findDataById(3).favourite);
		assertEquals("title 3", vop.findDataById(3).title);
		// saveOrUpdateData takes the server's title for 3 but keeps its favourite, and inserts 7
		// with favourite false.
		vop.saveOrUpdateData(Arrays.asList(fromServer, voa(7, 2, "2020-01-10")));
		assertTrue(vop.findDataById(3).favourite);
		assertEquals("new title", vop.findDataById(3).title);
		assertEquals("title 7", vop.findDataById(7).title);
		assertFalse(vop.findDataById(7).favourite);
	}
}
