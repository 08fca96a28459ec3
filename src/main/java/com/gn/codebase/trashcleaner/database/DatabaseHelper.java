package com.gn.codebase.trashcleaner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens a read-mostly database shipped in assets/databases/. The asset is copied to the app's
 * database folder before the first open, and copied again over an older copy.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private final Context context;
	private final String name;
	private final int version;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		this.name = name;
		this.version = version;
	}

	/**
	 * Copies the asset in place when there is no copy yet, or when the copy there is older than
	 * this helper's version and no newer than upgradeVersion.
	 */
	public void prepareDatabase(int upgradeVersion) {
		File file = context.getDatabasePath(name);
		if (file.exists()) {
			int current;
			try {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				current = db.getVersion();
				db.close();
			} catch (RuntimeException e) {
				current = 0;
			}
			if (current >= version || current > upgradeVersion) {
				return;
			}
		}
		try {
			file.getParentFile().mkdirs();
			IoUtils.copyStream(context.getAssets().open("databases/" + name), new FileOutputStream(file));
		} catch (IOException e) {
			Log.w(TAG, "missing database asset: " + name);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables come with the copied asset.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// prepareDatabase replaces an older copy before it is opened.
	}
}
