/*
 * Turns a lifted finger into a character offset in the laid-out text and reports the letters
 * around it, if there are any. The touch still goes on to TextView afterwards.
 */
package com.zaldenix.voa.activity.widget.subtitlenew;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * One subtitle sentence; a tap on a word reports that word to the callback.
 */
public class TextPage extends TextView {
	private TextPageSelectTextCallBack callBack;

	public TextPage(Context context) {
		super(context);
	}

	public void setTextpageSelectTextCallBack(TextPageSelectTextCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before layout, getLayout is null and no offset can be computed, so such taps are
		// skipped.
		if (event.getAction() == MotionEvent.ACTION_UP && callBack != null && getLayout() != null) {
			String word = wordAt(getText().toString(), getOffsetForPosition(event.getX(), event.getY()));
			if (word.length() > 0) {
				callBack.selectTextEvent(word);
			}
		}
		return super.onTouchEvent(event);
	}

	/** The letters around offset, e.g. "river" in "The river was dry" at offset 6. */
	static String wordAt(String text, int offset) {
		int start = Math.min(Math.max(offset, 0), text.length());
		int end = start;
		// An offset just after a word still finds it: "The river" at 3 gives "The". Digits and
		// apostrophes end a word, so "don't" at 1 gives "don".
		while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length() && Character.isLetter(text.charAt(end))) {
			end++;
		}
		return text.substring(start, end);
	}
}
