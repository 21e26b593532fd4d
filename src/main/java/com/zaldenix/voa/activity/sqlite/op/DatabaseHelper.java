/*
 * Hands out one writable database through a helper that is made lazily and remade only when the
 * application object changes. onCreate makes the voa, voadetail and voaexam tables, which the Op
 * classes read by column position.
 */
package com.zaldenix.voa.activity.sqlite.op;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldenix.voa.frame.crash.CrashApplication;

/**
 * The app's database; the schema is made on first open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "voa.db", null, 1);
	}

	public static synchronized SQLiteDatabase getDatabase() {
		Context context = CrashApplication.getInstance();
		// A helper made for another application instance is closed first, so two helpers never
		// hold the file open.
		if (instance == null || instance.context != context) {
			if (instance != null) {
				instance.close();
			}
			instance = new DatabaseHelper(context);
			instance.context = context;
		}
		// getWritableDatabase returns the already open database on repeat calls, so calls after
		// the first are cheap.
		return instance.getWritableDatabase();
	}

	private Context context;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE voa (voaid INTEGER PRIMARY KEY, title TEXT, title_cn TEXT, pic TEXT,"
				+ " creattime TEXT, readcount TEXT, category INTEGER, sound TEXT, isread INTEGER,"
				+ " favourite INTEGER)");
		// The composite key lets a saved sentence replace the stored one with the same voaid and
		// ord.
		db.execSQL("CREATE TABLE voadetail (voaid INTEGER, ord INTEGER, starttime INTEGER,"
				+ " sentence TEXT, sentence_cn TEXT, PRIMARY KEY (voaid, ord))");
		db.execSQL("CREATE TABLE voaexam (voaid INTEGER PRIMARY KEY, question TEXT, answer1 TEXT,"
				+ " answer2 TEXT, answer3 TEXT, answer TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
