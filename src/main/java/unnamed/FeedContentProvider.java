/*
 * Serves the feed_info table of droid_news.db through the ContentProvider calls. Query and update
 * accept the table URI or a row URI, whose last path segment becomes the first _id argument ahead
 * of the caller's own; insert and bulkInsert accept only the table URI. Each write that succeeds
 * notifies observers of the URI it was given, so cursors registered by query can reload.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Base of the news provider over the feed_info table. The subclass adds its URIs to uriMatcher
 * after onCreate: code 1 is the table, code 2 one row by id. The sort order is passed to SQLite as
 * given, so callers may append LIMIT and OFFSET to it.
 */
public abstract class FeedContentProvider extends ContentProvider {

    /**
     * Starts empty; until URIs are added, query, insert, bulkInsert and update all throw
     * IllegalArgumentException.
     */
    protected final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Built in onCreate; the database file opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private FeedDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new FeedDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // The sort order goes straight to SQLite, so a string such as "timestamp DESC
                // LIMIT 20 OFFSET 40" pages the results.
                cursor = db.query("feed_info", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                // Example: a row URI ending in 42 with selection "favourite=?" and args {"1"}
                // queries "_id=? AND (favourite=?)" with args {"42", "1"}.
                cursor = db.query("feed_info", projection, rowSelection(selection), rowArgs(uri, selectionArgs), null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Cursors on the table also hear changes made through a row URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // insert returns -1 on failure instead of throwing, so a non-positive id turns into the
        // SQLException below.
        long id = dbHelper.getWritableDatabase().insert("feed_info", null, values);
        if (id > 0) {
            // The new row's URI is the table URI with its id appended.
            Uri newUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }
        throw new SQLException("Failed to add a record into " + uri);
    }

    /**
     * All rows go in one transaction: one failure inserts none.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // insertOrThrow throws on a constraint failure; either way the exception leaves
                // the loop before setTransactionSuccessful, so endTransaction rolls back every row
                // of the batch.
                if (db.insertOrThrow("feed_info", null, cv) <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, sent after the commit.
        getContext().getContentResolver().notifyChange(uri, null);
        // The array length is the count, since a failed row throws instead of returning.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                rows = db.update("feed_info", values, selection, selectionArgs);
                break;
            case 2:
                rows = db.update("feed_info", values, rowSelection(selection), rowArgs(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers hear only about updates that changed at least one row.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    /**
     * Items are never deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String rowSelection(String selection) {
        // The caller's selection is wrapped in parentheses so an OR inside it still applies only
        // within the _id match.
        return "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
    }

    // The row id comes first, then the caller's own arguments.
    private static String[] rowArgs(Uri uri, String[] selectionArgs) {
        // Null arguments count as none, giving an array holding just the row id.
        int extra = selectionArgs != null ? selectionArgs.length : 0;
        String[] args = new String[extra + 1];
        // The id arrives as text, such as "42" for a URI ending in /42, to fill the first
        // placeholder.
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private static class FeedDbHelper extends SQLiteOpenHelper {
        FeedDbHelper(Context context) {
            // Version 1: onCreate runs only when the database file does not exist yet.
            super(context, "droid_news.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // favourite defaults to 0, so rows inserted without that column start as
            // non-favourites.
            db.execSQL("CREATE TABLE feed_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT,"
                    + " feed_group TEXT, description TEXT, full_description TEXT, image TEXT,"
                    + " timestamp INTEGER, favourite INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
