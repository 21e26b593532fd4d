/*
 * Carries a single int, duration, fixed when the event is made.
 */
package com.zaldenix.voa.event;

public class StreamPreparedEvent {
	public int duration;

	public StreamPreparedEvent(int duration) {
		this.duration = duration;
	}
}
