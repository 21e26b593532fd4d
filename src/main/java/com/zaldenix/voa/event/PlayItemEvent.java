/*
 * Wraps one item; StudyActivity reads it back as a sticky event.
 */
package com.zaldenix.voa.event;

public class PlayItemEvent<T> {
	public T item;

	public PlayItemEvent(T item) {
		this.item = item;
	}
}
