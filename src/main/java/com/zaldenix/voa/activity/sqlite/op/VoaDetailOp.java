/*
 * Reads and writes subtitle rows keyed by voaid and ord. Reads come back sorted by ord, and writes
 * replace rows that have the same key.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored subtitle sentences, in their order.
 */
public class VoaDetailOp {

	public ArrayList<VoaDetail> findDataByVoaId(int voaid) {
		ArrayList<VoaDetail> list = new ArrayList<VoaDetail>();
		Cursor c = DatabaseHelper.getDatabase().rawQuery(
				"SELECT ord, starttime, sentence, sentence_cn FROM voadetail WHERE voaid = ? ORDER BY ord",
				new String[] { String.valueOf(voaid) });
		// The cursor is closed even if reading a row throws.
		try {
			while (c.moveToNext()) {
				VoaDetail detail = new VoaDetail();
				detail.voaid = voaid;
				// Columns are read by their index in the SELECT list, so the two must change
				// together.
				detail.order = c.getInt(0);
				detail.startTime = c.getLong(1);
				detail.sentence = c.getString(2);
				detail.sentence_cn = c.getString(3);
				list.add(detail);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void saveData(List<VoaDetail> list) {
		SQLiteDatabase db = DatabaseHelper.getDatabase();
		// One transaction for the whole list: if anything throws before setTransactionSuccessful,
		// endTransaction rolls back every sentence.
		db.beginTransaction();
		try {
			for (VoaDetail detail : list) {
				ContentValues values = new ContentValues();
				values.put("voaid", detail.voaid);
				values.put("ord", detail.order);
				values.put("starttime", detail.startTime);
				values.put("sentence", detail.sentence);
				values.put("sentence_cn", detail.sentence_cn);
				// Replace works per key, so a stored ord that is missing from the new list stays
				// in place.
				db.insertWithOnConflict("voadetail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
