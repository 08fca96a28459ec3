/*
 * Single callback reporting which adapter position was clicked.
 */
package com.gn.codebase.trashcleaner.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
