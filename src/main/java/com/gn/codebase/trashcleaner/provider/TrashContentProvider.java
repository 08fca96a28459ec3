/*
 * Serves the white_list table through the content provider interface. URI match code 1 addresses
 * the whole table, and code 2 addresses one row whose id is the second path segment. The database
 * helper is created in onCreate, and every operation opens the writable database through it.
 * Deletes and inserts notify the content resolver, and query cursors register on the request URI
 * so observers see those changes.
 */
package com.gn.codebase.trashcleaner.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public abstract class TrashContentProvider extends ContentProvider {

	protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	protected TrashDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new TrashDatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("white_list", selection, selectionArgs);
			break;
		case 2:
			String segment = uri.getPathSegments().get(1);
			// Example: deleting .../white_list/5 with selection name=? and args {x} gives where
			// _id=? AND (name=?) and args {5, x}; the id always comes first, so it binds to the
			// leading placeholder.
			String where = "_id" + "=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			// The id from the path is bound as the first argument
			String[] whereArgs;
			if (selectionArgs == null) {
				whereArgs = new String[] { segment };
			} else {
				whereArgs = new String[selectionArgs.length + 1];
				whereArgs[0] = segment;
				System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgs.length);
			}
			count = db.delete("white_list", where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers are notified even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			long id = db.insert("white_list", null, values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive id yields the new
			// row URI; otherwise an SQLException reaches the caller.
			if (id > 0) {
				Uri r = ContentUris.withAppendedId(uri, id);
				getContext().getContentResolver().notifyChange(r, null);
				return r;
			}
			throw new SQLException("Failed to add a record into " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			queryBuilder.setTables("white_list");
			break;
		case 2:
			queryBuilder.setTables("white_list");
			queryBuilder.appendWhere("_id=");
			// The path id is escaped and quoted here, and the builder joins it with any caller
			// selection.
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Registering the request URI lets the cursor learn of the notifyChange calls made by
		// delete and insert.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
