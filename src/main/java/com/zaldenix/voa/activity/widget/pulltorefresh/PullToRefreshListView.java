/*
 * Turns a downward drag that starts with the top row visible into a pull. The header shows a hint
 * that changes past 60 px, and a release beyond that distance enters the refreshing state until
 * onRefreshComplete. downY, pulling and refreshing carry the gesture between touch events.
 */
package com.zaldenix.voa.activity.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.resource.R;

/**
 * A ListView with one header row, shown while the list is pulled down from its top; releasing
 * it far enough starts a refresh, which onRefreshComplete ends. The header is row 0 of the list.
 * A pull is the list's own gesture: it neither scrolls nor clicks the rows.
 */
public class PullToRefreshListView extends ListView {
	private static final int PULL_DISTANCE = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private OnRefreshListener refreshListener;
	/**
	 * -1 means this gesture cannot start a pull; otherwise it is the y where the finger went down.
	 */
	private float downY = -1;
	private boolean pulling;
	/**
	 * While this is true new pulls are refused, so onRefresh cannot fire twice before completion.
	 */
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setVisibility(View.GONE);
		// the list gives a header row its measured height even when gone: its frame is empty then
		FrameLayout frame = new FrameLayout(context);
		frame.addView(header);
		addHeaderView(frame, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only at the top, where position 0 is the header frame, and not
			// while refreshing.
			downY = getFirstVisiblePosition() == 0 && !refreshing ? ev.getY() : -1;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Upward moves, and gestures that began away from the top, fall through to normal
			// scrolling.
			if (downY >= 0 && ev.getY() > downY) {
				if (!pulling) {
					// the list lets go of the gesture
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					// The cancel makes the list drop any press or scroll it began on the down
					// event.
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Example: down at y 100 and a move to 170 give 70, which exceeds 60, so the
				// release text shows.
				header.setText(ev.getY() - downY > PULL_DISTANCE ? R.string.release_to_refresh : R.string.pull_to_refresh);
				header.setVisibility(View.VISIBLE);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				// The header stays visible with the refreshing text until onRefreshComplete hides
				// it.
				if (ev.getY() - downY > PULL_DISTANCE) {
					refreshing = true;
					header.setText(R.string.refreshing);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					header.setVisibility(View.GONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
