/*
 * Callback contract for items added or removed at a position, and for selection-mode changes with
 * a count.
 */
package com.gn.codebase.droidfiles.event;

public interface ListUpdateListener {
    void onItemAdded(int position);
    void onItemRemoved(int position);
    void onSelectionChanged(boolean isInSelectionMode, int selectionCount);
}
