/*
 * Callbacks for a row being toggled and its check state.
 */
package com.gn.codebase.trashcleaner.adapter;

public interface OnItemToggleListener {
    void onItemToggled(int position);
    void onItemCheckChanged(int position, boolean isChecked);
}
