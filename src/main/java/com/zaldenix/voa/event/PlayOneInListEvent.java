/*
 * Pairs a list with an index into it; StudyActivity posts the list it builds and the article's
 * index.
 */
package com.zaldenix.voa.event;

import java.util.List;

public class PlayOneInListEvent<T> {
	public List<T> currentList;
	public int playedPosition;

	public PlayOneInListEvent(List<T> currentList, int playedPosition) {
		this.currentList = currentList;
		this.playedPosition = playedPosition;
	}
}
