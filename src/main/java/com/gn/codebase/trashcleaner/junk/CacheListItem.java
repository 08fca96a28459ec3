/*
 * List-style junk entry adding one cachePath beside the inherited paths list.
 */
package com.gn.codebase.trashcleaner.junk;

public class CacheListItem extends JunkListItem {
    public String cachePath;
}
