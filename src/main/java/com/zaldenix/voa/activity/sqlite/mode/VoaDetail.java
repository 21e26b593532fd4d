/*
 * A voadetail row; VoaDetailOp maps order to the ord column and sorts rows by it.
 */
package com.zaldenix.voa.activity.sqlite.mode;

/**
 * One subtitle sentence of an article.
 */
public class VoaDetail {
	public int voaid;
	public int order;
	/** Where the sentence starts in the audio, in ms. */
	public long startTime;
	public String sentence = "";
	public String sentence_cn = "";
}
