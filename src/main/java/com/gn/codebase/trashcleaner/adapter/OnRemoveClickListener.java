/*
 * Callback reporting the adapter position whose remove button was pressed.
 */
package com.gn.codebase.trashcleaner.adapter;

public interface OnRemoveClickListener {
    void onRemoveClick(int position);
}
