/*
 * Serves the shortcut and history tables of DbHelper through a ContentProvider. Each method turns
 * the URI into a code with the shared uriMatcher: 1 is the whole shortcut table, 2 is one shortcut
 * row, 3 is the whole history table and 4 is one history row. Codes a method does not handle throw
 * IllegalArgumentException. onCreate builds dbHelper, so it must run before the other methods.
 * Writes call notifyChange so that cursors returned by query can refresh.
 */
package com.gn.codebase.droidfiles.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public abstract class DroidFilesProvider extends ContentProvider {

    /**
     * The matcher starts empty, so it returns NO_MATCH for every URI until URIs are added to it,
     * and NO_MATCH falls to each switch's throwing default.
     */
    protected static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    protected DbHelper dbHelper;

    /**
     * Only code 1 is accepted. All rows go in one transaction. A failing insertOrThrow or a
     * non-positive id throws, and endTransaction in the finally block then rolls back every row
     * because setTransactionSuccessful was skipped. Returns values.length, for example 3 for three
     * rows.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String table;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 1:
                table = "shortcut";
                try {
                    database.beginTransaction();
                    ContentValues contentValues = null;
                    int i = 0;
                    int j = values.length;
                    while (i < j) {
                        contentValues = values[i];
                        if (database.insertOrThrow(table, null, contentValues) <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }

                        i++;
                    }

                    database.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    database.endTransaction();
                }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Codes 2 and 4 read the id from path segment 1, quote it and AND the caller's selection onto
     * it: path shortcut/7 with selection name=? gives _id='7' AND (name=?). Codes 1 and 3 pass the
     * selection unchanged, so a null selection deletes every row. The change is notified even when
     * 0 rows were deleted.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                rowsDeleted = sqlDB.delete("shortcut", selection,
                        selectionArgs);
                break;
            case 2:
                String shortcutId = uri.getPathSegments().get(1);
                rowsDeleted = sqlDB.delete("shortcut",
                        DbHelper.COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(shortcutId)
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ")" : ""), selectionArgs);
                break;
            case 3:
                rowsDeleted = sqlDB.delete("history", selection,
                        selectionArgs);
                break;
            case 4:
                String historyId = uri.getPathSegments().get(1);
                rowsDeleted = sqlDB.delete("history",
                        DbHelper.COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(historyId)
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only codes 1 and 3 insert. The new id is appended to the URI as a last segment, for example
     * 12, and that URI is notified. insert returns -1 on failure, which fails the id > 0 test and
     * ends in SQLException.
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long id = 0;
        String table;
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "shortcut";
                id = database.insert(table, null, values);
                break;
            case 3:
                table = "history";
                id = database.insert(table, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "
                        + uri);
        }
        if (id > 0) {
            Uri newUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public boolean onCreate() {
        // The database itself opens lazily, on the first getWritableDatabase call.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * The single-row codes 2 and 4 are rejected here, unlike in delete. The cursor watches the
     * request URI, so notifyChange from the write methods reaches it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 1:
                queryBuilder.setTables("shortcut");
                break;
            case 3:
                queryBuilder.setTables("history");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Changes nothing and reports 0 rows for any URI.
     */
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
