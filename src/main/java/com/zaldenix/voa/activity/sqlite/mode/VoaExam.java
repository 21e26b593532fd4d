/*
 * A voaexam row, copied field for field by VoaExamOp in both directions.
 */
package com.zaldenix.voa.activity.sqlite.mode;

/**
 * The quiz question of an article; answer is the right letter, a, b or c.
 */
public class VoaExam {
	public int voaid;
	public String question = "";
	public String answer1 = "";
	public String answer2 = "";
	public String answer3 = "";
	public String answer = "";
}
