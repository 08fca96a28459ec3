/*
 * Exposes the app_data and base_data tables of a UsageDbHelper database through ContentProvider
 * calls, and chooses the table and row scope from the code that URI_MATCHER returns. Codes 1 and 3
 * address a whole table, and codes 2 and 4 address one row by id; insert and query accept only the
 * whole-table codes. Each completed delete, insert or update notifies observers, and query
 * registers its cursor on the requested URI so that readers hear of later changes. Nothing in this
 * class adds URIs to the matcher.
 */
package com.gn.codebase.datamonitor.stats;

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

public abstract class DataUsageProvider extends ContentProvider {
    /**
     * Static, so it is shared by every instance and subclass; a URI it does not match gives
     * NO_MATCH and reaches the default branches.
     */
    protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    protected UsageDbHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String id;
        int deleted;
        switch (URI_MATCHER.match(uri)){
            case 1: deleted = db.delete("app_data", selection, selectionArgs); break;
            case 2: {
                // The id is the second path segment, so a path such as app_data/5 deletes row 5,
                // and any selection from the caller is ANDed on in parentheses.
                id = uri.getPathSegments().get(1);
                selection = "_id="+id+(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                deleted = db.delete("app_data", selection, selectionArgs);
                break;
            }
            case 3: deleted = db.delete("base_data", selection, selectionArgs); break;
            case 4: {
                id = uri.getPathSegments().get(1);
                selection = "_id="+id+(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                deleted = db.delete("base_data", selection, selectionArgs);
                break;
            }
            default:throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        switch (URI_MATCHER.match(uri)){
            case 1: id = db.insert("app_data", null, values); break;
            case 3: id = db.insert("base_data", null, values); break;
            default:throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id builds the returned
        // URI, with for example id 12 appended as a final /12 segment; otherwise an SQLException
        // is thrown.
        if(id>0){
            Uri newUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; each operation below asks it for the database.
        dbHelper = new UsageDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)){
            case 1: builder.setTables("app_data"); break;
            case 3: builder.setTables("base_data"); break;
            default:throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // No groupBy or having clause is applied.
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested URI, so the notifyChange calls in delete and update can
        // prompt its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updated;
        switch (URI_MATCHER.match(uri)) {
            case 1: updated = db.update("app_data", values, selection, selectionArgs); break;
            case 2: {
                // Here the id is the last path segment, which is the same as the second one for a
                // table/id path; the selection is combined as in delete.
                String id = uri.getLastPathSegment();
                selection = TextUtils.isEmpty(selection)?"_id=" + id:"_id=" + id + " AND (" + selection + ")";
                updated = db.update("app_data", values, selection, selectionArgs);
                break;
            }
            case 3: updated = db.update("base_data", values, selection, selectionArgs); break;
            case 4: {
                String id = uri.getLastPathSegment();
                selection = TextUtils.isEmpty(selection)?"_id=" + id:"_id=" + id + " AND (" + selection + ")";
                updated = db.update("base_data", values, selection, selectionArgs);
                break;
            }
            default:throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }
}
