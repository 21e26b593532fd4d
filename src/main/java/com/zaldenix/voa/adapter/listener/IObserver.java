/*
 * One callback carrying an article id and its new favourite flag.
 */
package com.zaldenix.voa.adapter.listener;

/**
 * Told by VoaDataManager when an article is collected or uncollected.
 */
public interface IObserver {
	void updateCollectState(int voaId, boolean favourite);
}
