/*
 * Plain record of one subtitle line: its text and start time.
 */
package com.zaldenix.voa.activity.widget.subtitlenew;

/**
 * 字幕对象，不含有英文原始句子索引编号因为次字段永远等于当前对象的数组
 * 数组INDEX值
 */
public class Subtitle {
	public String content;
	public long startTime;
}
