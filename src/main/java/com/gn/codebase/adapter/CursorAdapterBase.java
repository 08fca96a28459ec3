package com.gn.codebase.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * A RecyclerView adapter over a Cursor, in the manner of Android's CursorAdapter: row ids come from
 * the "_id" column, and each row is bound through bindViewHolder(holder, cursor) with the cursor
 * moved to that row.
 */
public abstract class CursorAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements Filterable, CursorFilter.CursorSource {

    /**
     * With this flag the adapter watches the cursor's content and calls onContentChanged when it
     * changes.
     */
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 0x02;

    protected Context context;
    protected Cursor cursor;
    protected boolean dataValid;
    protected int rowIdColumn;
    private final int flags;
    private final ChangeObserver changeObserver = new ChangeObserver();
    private final DataSetObserver dataSetObserver = new CursorDataSetObserver();
    private CursorFilter cursorFilter;

    public CursorAdapterBase(Context context, Cursor cursor, int flags) {
        this.context = context;
        this.flags = flags;
        setHasStableIds(true);
        swapCursor(cursor);
    }

    public abstract void bindViewHolder(VH holder, Cursor cursor);

    /**
     * Called when the watched cursor's content changes (FLAG_REGISTER_CONTENT_OBSERVER).
     */
    protected abstract void onContentChanged();

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        return dataValid && cursor != null && cursor.moveToPosition(position) ? cursor.getLong(rowIdColumn) : RecyclerView.NO_ID;
    }

    /**
     * The cursor moved to the given row, or null when there is no such row.
     */
    public Object getItem(int position) {
        return dataValid && cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Swaps in a new cursor and closes the old one.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swaps in a new cursor and returns the old one, unclosed (null when it is the same cursor).
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        if (old != null) {
            if ((flags & FLAG_REGISTER_CONTENT_OBSERVER) != 0) old.unregisterContentObserver(changeObserver);
            old.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            if ((flags & FLAG_REGISTER_CONTENT_OBSERVER) != 0) newCursor.registerContentObserver(changeObserver);
            newCursor.registerDataSetObserver(dataSetObserver);
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
        } else {
            rowIdColumn = -1;
            dataValid = false;
        }
        notifyDataSetChanged();
        return old;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        return cursor;
    }

    @Override
    public Filter getFilter() {
        if (cursorFilter == null) {
            cursorFilter = new CursorFilter(this);
        }
        return cursorFilter;
    }

    private class ChangeObserver extends ContentObserver {
        ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private class CursorDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
