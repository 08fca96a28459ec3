/*
 * Callbacks for a row's checkbox change and its selection.
 */
package com.gn.codebase.trashcleaner.adapter;

public interface OnItemCheckedListener {
    void onItemChecked(int position, boolean isChecked);
    void onItemSelected(int position);
}
