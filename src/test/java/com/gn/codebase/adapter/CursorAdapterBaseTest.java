/*
 * Checks CursorAdapterBase through NameAdapter, a minimal subclass that shows each row's name
 * column in a TextView. The test covers item count, item ids taken from the _id column, binding by
 * position, getItem, and the two ways of replacing the cursor. swapCursor returns the old cursor
 * and leaves it open; changeCursor closes the cursor it replaces.
 */
package com.gn.codebase.adapter;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CursorAdapterBaseTest {

    private static class NameAdapter extends CursorAdapterBase<RecyclerView.ViewHolder> {
        NameAdapter(Cursor cursor) {
            super(RuntimeEnvironment.getApplication(), cursor, 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // context is the base class field set from the constructor's first argument.
            return new RecyclerView.ViewHolder(new TextView(context)) {
            };
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            ((TextView) holder.itemView).setText(cursor.getString(cursor.getColumnIndex("name")));
        }

        @Override
        protected void onContentChanged() {
        }
    }

    private static MatrixCursor cursor(Object[]... rows) {
        // _id is the second column, so ids are found by name: row {"b", 9} at position 1 gives id
        // 9.
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "_id"});
        for (Object[] row : rows) cursor.addRow(row);
        return cursor;
    }

    @Test
    public void rowsAreBoundWithIdsFromTheIdColumnAndCursorsSwap() {
        MatrixCursor first = cursor(new Object[]{"a", 7}, new Object[]{"b", 9});
        NameAdapter adapter = new NameAdapter(first);
        assertEquals(2, adapter.getItemCount());
        assertEquals(9, adapter.getItemId(1));

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, 0);
        // Binding position 1 shows "b", so the cursor is on that row when bindViewHolder reads it.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("b", ((TextView) holder.itemView).getText().toString());
        assertEquals("a", ((Cursor) adapter.getItem(0)).getString(0));

        MatrixCursor second = cursor(new Object[]{"c", 3});
        // swapCursor returns the cursor it replaces and does not close it.
        assertSame(first, adapter.swapCursor(second));
        assertFalse(first.isClosed());
        assertEquals(1, adapter.getItemCount());
        assertEquals(3, adapter.getItemId(0));

        // Passing null closes the current cursor and leaves the adapter with no items.
        adapter.changeCursor(null);
        assertTrue(second.isClosed());
        assertEquals(0, adapter.getItemCount());
    }
}
