/*
 * Reads an article's quiz rows and stores quiz rows, replacing any stored row that has the same
 * voaid.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldenix.voa.activity.sqlite.mode.VoaExam;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored quiz questions, one an article.
 */
public class VoaExamOp {

	/**
	 * The result is empty, never null, when nothing is stored; voaid is the primary key, so it
	 * holds at most one item.
	 */
	public List<VoaExam> findDataByVoaId(int voaid) {
		List<VoaExam> list = new ArrayList<VoaExam>();
		Cursor c = DatabaseHelper.getDatabase().rawQuery(
				"SELECT question, answer1, answer2, answer3, answer FROM voaexam WHERE voaid = ?",
				new String[] { String.valueOf(voaid) });
		try {
			while (c.moveToNext()) {
				VoaExam exam = new VoaExam();
				exam.voaid = voaid;
				exam.question = c.getString(0);
				exam.answer1 = c.getString(1);
				exam.answer2 = c.getString(2);
				exam.answer3 = c.getString(3);
				exam.answer = c.getString(4);
				list.add(exam);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void saveData(List<VoaExam> list) {
		SQLiteDatabase db = DatabaseHelper.getDatabase();
		// No transaction wraps this loop, so each insert commits on its own and rows written
		// before a failure stay stored.
		for (VoaExam exam : list) {
			ContentValues values = new ContentValues();
			values.put("voaid", exam.voaid);
			values.put("question", exam.question);
			values.put("answer1", exam.answer1);
			values.put("answer2", exam.answer2);
			values.put("answer3", exam.answer3);
			values.put("answer", exam.answer);
			// Replacing on the voaid key means a new question for an article overwrites the old
			// one whole.
			db.insertWithOnConflict("voaexam", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
}
