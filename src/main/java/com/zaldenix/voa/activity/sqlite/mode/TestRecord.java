/*
 * Plain public fields with no logic: the answers, the result and the timing strings.
 */
package com.zaldenix.voa.activity.sqlite.mode;

public class TestRecord {
	public String uid;
	public String BeginTime;
	public int LessonId;
	public int TestNumber;
	public String UserAnswer;
	public String RightAnswer;
	public int AnswerResult;
	public String TestTime;
}
