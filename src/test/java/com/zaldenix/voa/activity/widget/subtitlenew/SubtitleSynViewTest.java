/*
 * Checks how SubtitleSynView maps a play time to a sentence: with sentences starting at 1000, 3000
 * and 7000 ms, the current paragraph is the last one started, and it is -1 before any sync.
 */
package com.zaldenix.voa.activity.widget.subtitlenew;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSynViewTest {

	@Test
	public void theSentenceOfATimeIsTheLastOneStartedAndIsHighlighted() {
		SubtitleSynView view = new SubtitleSynView(RuntimeEnvironment.getApplication());
		List<Subtitle> subtitles = new ArrayList<Subtitle>();
		for (long start : new long[] { 1000, 3000, 7000 }) {
			Subtitle s = new Subtitle();
			s.content = "from " + start;
			s.startTime = start;
			subtitles.add(s);
		}
		view.setSubtitles(subtitles);
		assertEquals(-1, view.getCurrParagraph());
		long[] times = { 0, 1000, 5000, 6999, 7000, 90000 };
		// A time before the first start still gives 0; 6999 stays on 1 and 7000 moves to 2, so a
		// start time counts as started.
		int[] paragraphs = { 0, 0, 1, 1, 2, 2 };
		for (int i = 0; i < times.length; i++) {
			view.syncProgress(times[i]);
			assertEquals(paragraphs[i], view.getCurrParagraph());
		}
		// The first child holds one TextView per sentence; after syncing to 90000 only row 2 is
		// red.
		LinearLayout rows = (LinearLayout) view.getChildAt(0);
		assertEquals(Color.RED, ((TextView) rows.getChildAt(2)).getCurrentTextColor());
		assertEquals(0xff47220b, ((TextView) rows.getChildAt(1)).getCurrentTextColor());
	}
}
