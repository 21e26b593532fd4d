/*
 * Maps voa rows to Voa objects and back. Every query shares one column list and goes through
 * query, which binds its arguments in the order the placeholders appear. The save methods share
 * save, which either only inserts or updates first and then inserts the rows that were missing.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldenix.voa.activity.sqlite.mode.Voa;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored articles, newest first: by voaid, or by creation time in the "InTimeOrder" queries.
 */
public class VoaOp {
	/**
	 * This column order is the index order query reads. It ends with a space so a WHERE or ORDER
	 * clause can follow.
	 */
	private static final String SELECT = "SELECT voaid, title, title_cn, pic, creattime, readcount,"
			+ " category, sound, isread, favourite FROM voa ";
	private static final String BY_ID = " ORDER BY voaid DESC LIMIT ?";
	/**
	 * Newest creation time first; voaid breaks ties so that equal times keep a fixed order.
	 */
	private static final String BY_TIME = " ORDER BY creattime DESC, voaid DESC LIMIT ?";

	public List<Voa> findDataByPage(int count, int offset) {
		// Example: count 20 and offset 40 return the third page of twenty, newest id first.
		return query(SELECT + BY_ID + " OFFSET ?", count, offset);
	}

	public List<Voa> findDataByCategory(int count, int category) {
		// The method takes count before category but binds category first, to match the
		// placeholder order.
		return query(SELECT + "WHERE category = ?" + BY_ID, category, count);
	}

	public List<Voa> findDataByPageAndCategory(int category, int count, int offset) {
		return query(SELECT + "WHERE category = ?" + BY_ID + " OFFSET ?", category, count, offset);
	}

	public Voa findDataById(int id) {
		List<Voa> list = query(SELECT + "WHERE voaid = ?", id);
		// voaid is the primary key, so at most one row comes back; if none does, the result is
		// null.
		return list.size() == 0 ? null : list.get(0);
	}

	public List<Voa> findOlderArticles(int maxid, int count) {
		// maxid is exclusive: passing the oldest id shown returns the next older articles.
		return query(SELECT + "WHERE voaid < ?" + BY_ID, maxid, count);
	}

	public List<Voa> findOlderArticlesInTimeOrder(int maxid, int count) {
		return query(SELECT + "WHERE voaid < ?" + BY_TIME, maxid, count);
	}

	public List<Voa> findOlderArticlesByCategory(int maxid, int count, int category) {
		return query(SELECT + "WHERE voaid < ? AND category = ?" + BY_ID, maxid, category, count);
	}

	public List<Voa> findOlderArticlesByCategoryInTimeOrder(int maxid, int count, int category) {
		return query(SELECT + "WHERE voaid < ? AND category = ?" + BY_TIME, maxid, category, count);
	}

	/** Adds the articles not stored yet; stored rows keep what they have. */
	public void saveData(List<Voa> list) {
		save(list, false);
	}

	/** Adds the new articles and gives the stored ones the server's fields; their favourite and read time stay. */
	public void saveOrUpdateData(List<Voa> list) {
		save(list, true);
	}

	public void updateFavourite(int voaid, boolean favourite) {
		ContentValues values = new ContentValues();
		values.put("favourite", favourite ? 1 : 0);
		DatabaseHelper.getDatabase().update("voa", values, "voaid = ?", new String[] { String.valueOf(voaid) });
	}

	private void save(List<Voa> list, boolean update) {
		SQLiteDatabase db = DatabaseHelper.getDatabase();
		db.beginTransaction();
		try {
			for (Voa voa : list) {
				ContentValues values = new ContentValues();
				values.put("title", voa.title);
				values.put("title_cn", voa.title_cn);
				values.put("pic", voa.pic);
				values.put("creattime", voa.creattime);
				values.put("readcount", voa.readcount);
				values.put("category", voa.category);
				values.put("sound", voa.sound);
				// The values so far hold only server fields, so an updated row keeps its read time
				// and favourite flag. A row count above zero means the row existed and is done.
				if (update && db.update("voa", values, "voaid = ?", new String[] { String.valueOf(voa.voaid) }) > 0) {
					continue;
				}
				// Reached for a new row, or for every row when not updating; id, read time and
				// favourite are added only here.
				values.put("voaid", voa.voaid);
				values.put("isread", voa.isRead);
				values.put("favourite", voa.favourite ? 1 : 0);
				// Ignore leaves an existing row untouched when saveData meets an id that is
				// already stored.
				db.insertWithOnConflict("voa", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<Voa> query(String sql, Object... args) {
		// Every argument is bound as its string form; for example, count 20 is bound as "20".
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = String.valueOf(args[i]);
		}
		List<Voa> list = new ArrayList<Voa>();
		Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, params);
		try {
			while (c.moveToNext()) {
				Voa voa = new Voa();
				voa.voaid = c.getInt(0);
				voa.title = c.getString(1);
				voa.title_cn = c.getString(2);
				voa.pic = c.getString(3);
				voa.creattime = c.getString(4);
				voa.readcount = c.getString(5);
				voa.category = c.getInt(6);
				voa.sound = c.getString(7);
				voa.isRead = c.getLong(8);
				voa.favourite = c.getInt(9) == 1;
				list.add(voa);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
