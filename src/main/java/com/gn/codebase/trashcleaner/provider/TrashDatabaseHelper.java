/*
 * Opens trash_cleaner.db at version 1 and creates its single white_list table, which holds a name,
 * a package and a group number per row.
 */
package com.gn.codebase.trashcleaner.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrashDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "trash_cleaner.db";
	private static final int DATABASE_VERSION = 1;

	public TrashDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table white_list(_id integer primary key autoincrement,name text,package text,trash_group integer)");
	}

	/**
	 * Raising the version drops the table and rebuilds it empty, discarding the stored rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS white_list");
		onCreate(db);
	}
}
