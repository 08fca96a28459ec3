/*
 * Adapts Android's Filter to a cursor-backed source: the source runs the query on the filter's
 * worker thread, and on the UI thread a non-null Cursor result is handed back to it.
 */
package com.gn.codebase.adapter;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    interface CursorSource {

        CharSequence convertToString(Cursor cursor);

        Cursor getCursor();

        Cursor runQuery(CharSequence constraint);

        void changeCursor(Cursor cursor);
    }

    CursorSource source;

    CursorFilter(CursorSource source) {

        this.source = source;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {

        return source.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        Cursor cursor = source.runQuery(constraint);
        FilterResults results = new FilterResults();
        if (cursor != null) {

            results.count = cursor.getCount();
            results.values = cursor;
        } else {

            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint,
                                  FilterResults results) {

        Cursor oldCursor = source.getCursor();
        // A null result is skipped, and so is a cursor identical to the current one, so
        // changeCursor is called only with a different cursor.
        if (results.values != null && results.values != oldCursor) {

            source.changeCursor((Cursor) results.values);
        }
    }
}
