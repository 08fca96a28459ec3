/*
 * Creates and versions the SQLite database droid_files.db with two tables, shortcut and history,
 * and shares their column names as constants. Android calls onCreate the first time the database
 * opens and onUpgrade when DATABASE_VERSION rises. The upgrade drops both tables and rebuilds
 * them, so every stored row is lost.
 */
package com.gn.codebase.droidfiles.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_EXTENSION = "extension";
    public static final String COLUMN_TIME = "time";

    private static final String DATABASE_NAME = "droid_files.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which discards both tables.
     */
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String s =
                "create table " + "shortcut" + "(" + COLUMN_ID
                        + " integer primary key autoincrement," + COLUMN_PATH
                        + " text not null," + COLUMN_NAME + " text,"
                        + COLUMN_TYPE + " integer" + ")";
        db.execSQL(s);

        // history differs from shortcut: it stores an extension text column and a real time column
        // instead of an integer type.
        s = "create table " + "history" + "(" + COLUMN_ID
                + " integer primary key autoincrement," + COLUMN_PATH
                + " text not null," + COLUMN_NAME + " text," + COLUMN_EXTENSION
                + " text," + COLUMN_TIME + " real" + ")";
        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS shortcut");
        db.execSQL("DROP TABLE IF EXISTS history");
        onCreate(db);
    }
}
