package com.gn.clean.codebase.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database behind AppDataProvider: installed apps (app_info), their running figures
 * (app_usage), the memory booster's white list and the hibernate list, each keyed by package.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_manager.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // app_type: 0 user, 1 updated system, 2 system app. app_size -1 is not measured yet.
        // install_location: 0 internal only, 1 movable, 2 external.
        db.execSQL("CREATE TABLE app_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, app_name TEXT, "
                + "app_type INTEGER, ver_name TEXT, ver_code INTEGER, app_size INTEGER, install_time INTEGER, "
                + "last_update_time INTEGER, install_location INTEGER)");
        // memory (bytes) and pid come from the last measure; 0 means not running.
        db.execSQL("CREATE TABLE app_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, "
                + "retain INTEGER DEFAULT 0, memory INTEGER DEFAULT 0, pid INTEGER DEFAULT 0, cpu_usage REAL DEFAULT 0)");
        db.execSQL("CREATE TABLE white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT)");
        db.execSQL("CREATE TABLE hibernate_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version.
    }
}
