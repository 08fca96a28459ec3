package unnamed;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

/**
 * Runs content queries off the main thread and hands each result, with its token and cookie, to
 * the callback.
 */
public class FeedQueryHandler extends AsyncQueryHandler {
    private final QueryCallback callback;

    public FeedQueryHandler(Context context, QueryCallback callback) {
        super(context.getContentResolver());
        this.callback = callback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        callback.onQueryComplete(token, cookie, cursor);
    }
}
