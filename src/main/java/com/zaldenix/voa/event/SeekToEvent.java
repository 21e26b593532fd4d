/*
 * Carries a single int, progress, fixed when the event is made.
 */
package com.zaldenix.voa.event;

public class SeekToEvent {
	public int progress;

	public SeekToEvent(int progress) {
		this.progress = progress;
	}
}
