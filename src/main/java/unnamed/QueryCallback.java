package unnamed;

import android.database.Cursor;

/**
 * Receives the result of a FeedQueryHandler query on the main thread. The receiver closes the
 * cursor.
 */
public interface QueryCallback {
    void onQueryComplete(int token, Object cookie, Cursor cursor);
}
