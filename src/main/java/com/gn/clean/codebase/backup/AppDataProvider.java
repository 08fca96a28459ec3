/*
 * Serves four SQLite tables (app_info, app_usage, white_list and hibernate_list) through the
 * standard content provider calls, choosing the table from the integer code the shared uriMatcher
 * returns for each URI. Odd codes (1, 3, 5, 7) address a whole table, and even codes (2, 4, 6, 8)
 * address one row whose _id is taken from the URI path. onCreate must run first, because every
 * other data method opens its database through the DatabaseHelper it builds. Each write method
 * notifies the content resolver, so cursors returned by query, which watch their query URI, learn
 * of changes. The methods accept different sets of codes, and any code a method does not handle
 * raises IllegalArgumentException.
 */
package com.gn.clean.codebase.backup;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class AppDataProvider extends ContentProvider {
    /**
     * Created in onCreate and used by every data method to open the writable database.
     */
    protected DatabaseHelper dbHelper;
    /**
     * Static, so every instance and subclass shares one URI-to-code table. An unmatched URI yields
     * NO_MATCH (-1), which falls to each switch's default branch.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Runs every operation inside one transaction. Each operation calls back into this provider's
     * insert, update or delete and receives the results array filled so far, so a later operation
     * can use an earlier result by index (for example, an insert at index 1 can use the row id
     * returned at index 0).
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];

        try {
            db.beginTransaction();
            for (int i = 0; i < operations.size(); i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Success is marked only after the loop. If any operation throws, this line is
            // skipped, and endTransaction in the finally block rolls back the transaction's work
            // instead of committing a partial batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Inserts all rows into one table (codes 1, 3 and 7 only) in a single transaction and returns
     * inserts.length on success. An empty array commits nothing, still sends a change notification
     * and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] inserts) {
        int numInserted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table;
        switch (uriMatcher.match(uri)) {
            case 1: {
                table = "app_info";
                try {
                    db.beginTransaction();
                    for (ContentValues cv : inserts) {
                        // insertOrThrow raises SQLException on a constraint or other database
                        // error, and the check below also turns a non-positive row id into an
                        // exception. Either way the transaction is left unmarked, so the finally
                        // block discards rows inserted earlier in the loop, and the caller gets
                        // the exception rather than a partial count.
                        long value = db.insertOrThrow(table, null, cv);
                        if (value <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    db.setTransactionSuccessful();
                    // One notification is sent for the whole batch on the table URI, not one per
                    // row.
                    getContext().getContentResolver().notifyChange(uri, null);
                    numInserted = inserts.length;
                } finally {
                    db.endTransaction();
                }
                break;
            }
            case 3: {
                table = "app_usage";
                try {
                    db.beginTransaction();
                    for (ContentValues cv : inserts) {
                        long value = db.insertOrThrow(table, null, cv);
                        if (value <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    db.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    numInserted = inserts.length;
                } finally {
                    db.endTransaction();
                }
                break;
            }
            case 7: {
                table = "hibernate_list";
                try {
                    db.beginTransaction();
                    for (ContentValues cv : inserts) {
                        long value = db.insertOrThrow(table, null, cv);
                        if (value <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    db.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    numInserted = inserts.length;
                } finally {
                    db.endTransaction();
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return numInserted;
    }

    /**
     * Deletes matching rows and returns how many were removed. The change notification at the end
     * fires for the given URI even when the count is 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount;

        switch (uriMatcher.match(uri)) {
            case 1: {
                deleteCount = db.delete("app_info", selection, selectionArgs);
                break;
            }
            case 2: {
                // Path segment 1 is the row id. For a path of app_info/42 with selection
                // "package=?", the clause becomes "_id=42 AND (package=?)", and selectionArgs
                // still bind the caller's placeholders. The parentheses keep an OR in the caller's
                // selection inside the _id restriction. A non-numeric segment makes Long.parseLong
                // throw NumberFormatException before any delete runs.
                String appId = uri.getPathSegments().get(1);
                String where = "_id=" + Long.parseLong(appId)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                deleteCount = db.delete("app_info", where, selectionArgs);
                break;
            }
            case 3: {
                deleteCount = db.delete("app_usage", selection, selectionArgs);
                break;
            }
            case 4: {
                String appId = uri.getPathSegments().get(1);
                String where = "_id=" + Long.parseLong(appId)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                deleteCount = db.delete("app_usage", where, selectionArgs);
                break;
            }
            case 5: {
                deleteCount = db.delete("white_list", selection, selectionArgs);
                break;
            }
            case 6: {
                String appId = uri.getPathSegments().get(1);
                String where = "_id=" + Long.parseLong(appId)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                deleteCount = db.delete("white_list", where, selectionArgs);
                break;
            }
            case 7: {
                deleteCount = db.delete("hibernate_list", selection, selectionArgs);
                break;
            }
            case 8: {
                String appId = uri.getPathSegments().get(1);
                String where = "_id=" + Long.parseLong(appId)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                deleteCount = db.delete("hibernate_list", where, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row into the matched table (codes 1, 3, 5 and 7) and returns the table URI with
     * the new row id appended; a table URI ending in app_info plus id 17 gives one ending in
     * app_info/17.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        switch (uriMatcher.match(uri)) {
            case 1:
                id = db.insert("app_info", null, values);
                break;
            case 3:
                id = db.insert("app_usage", null, values);
                break;
            case 5:
                id = db.insert("white_list", null, values);
                break;
            case 7:
                id = db.insert("hibernate_list", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so any id not above
        // zero is reported here as an SQLException. On success the notification goes to the new
        // row's URI, not the table URI.
        if (id > 0) {
            Uri newUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }
        throw new SQLException("Failed to add a record into " + uri);
    }

    /**
     * Returning true tells the system the provider loaded. The helper is built here, before any
     * data call can use dbHelper.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Queries a whole table (codes 1, 3, 5 and 7) with no grouping or having clause. Row-id URIs
     * are rejected, so a single row must be picked through selection and selectionArgs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 1: {
                queryBuilder.setTables("app_info");
                break;
            }
            case 3: {
                queryBuilder.setTables("app_usage");
                break;
            }
            case 5: {
                queryBuilder.setTables("white_list");
                break;
            }
            case 7: {
                queryBuilder.setTables("hibernate_list");
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the query URI, so its observers are
        // told when the write methods call notifyChange for that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Updates rows in app_info or app_usage (codes 1 to 4) and returns the changed count. URIs for
     * white_list or hibernate_list fall to the default branch and throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount;

        switch (uriMatcher.match(uri)) {
            case 1: {
                updateCount = db.update("app_info", values, selection, selectionArgs);
                break;
            }
            case 2: {
                // Here the id comes from the last path segment. For app_usage/42 with an empty
                // selection the clause is just "_id=42"; otherwise the caller's selection is ANDed
                // in parentheses.
                String appId = uri.getLastPathSegment();
                String where;

                if (TextUtils.isEmpty(selection)) {
                    where = "_id=" + Long.parseLong(appId);
                } else {
                    where = "_id=" + Long.parseLong(appId) + " AND (" + selection + ")";
                }
                updateCount = db.update("app_info", values, where, selectionArgs);
                break;
            }
            case 3: {
                updateCount = db.update("app_usage", values, selection, selectionArgs);
                break;
            }
            case 4: {
                String appId = uri.getLastPathSegment();
                String where;

                if (TextUtils.isEmpty(selection)) {
                    where = "_id=" + Long.parseLong(appId);
                } else {
                    where = "_id=" + Long.parseLong(appId) + " AND (" + selection + ")";
                }
                updateCount = db.update("app_usage", values, where, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The notification fires for the given URI whatever the count, including 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }
}
