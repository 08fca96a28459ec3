/*
 * Adds the white_list table to the inherited trash provider's matcher after its setup: code 1 for
 * the whole table, 2 for one row by numeric id.
 */
package com.gn.droidoptimizer.model;

import com.gn.codebase.trashcleaner.provider.TrashContentProvider;

public class TrashCleanerContentProvider extends TrashContentProvider {

    @Override
    public boolean onCreate() {
        super.onCreate();
        uriMatcher.addURI("com.gn.trashcleaner.provider", "white_list", 1);
        uriMatcher.addURI("com.gn.trashcleaner.provider", "white_list/#", 2);
        return true;
    }
}
