/*
 * Carries two ints, a progress value and its max, both set once.
 */
package com.zaldenix.voa.event;

public class MusicProgressEvent {
	public int progress;
	public int max;

	public MusicProgressEvent(int progress, int max) {
		this.progress = progress;
		this.max = max;
	}
}
