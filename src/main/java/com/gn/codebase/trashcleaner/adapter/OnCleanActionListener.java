/*
 * Callbacks for a clean action's primary, secondary and dismiss choices.
 */
package com.gn.codebase.trashcleaner.adapter;

public interface OnCleanActionListener {
    void onPrimaryAction();
    void onSecondaryAction();
    void onDismiss();
}
