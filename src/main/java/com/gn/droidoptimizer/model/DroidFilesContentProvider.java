/*
 * Registers the shortcut and history tables on the inherited file provider's URI matcher after its
 * setup; bare paths map to 1 and 3, and paths ending in a numeric id map to 2 and 4.
 */
package com.gn.droidoptimizer.model;

import com.gn.codebase.droidfiles.model.DroidFilesProvider;

public class DroidFilesContentProvider extends DroidFilesProvider {
    @Override
    public boolean onCreate() {
        super.onCreate();
        uriMatcher.addURI("com.gn.droidfiles.provider", "shortcut", 1);
        uriMatcher.addURI("com.gn.droidfiles.provider", "shortcut/#", 2);
        uriMatcher.addURI("com.gn.droidfiles.provider", "history", 3);
        uriMatcher.addURI("com.gn.droidfiles.provider", "history/#", 4);
        return true;
    }
}
