/*
 * List-style junk entry adding one thumbnailPath beside the inherited paths list.
 */
package com.gn.codebase.trashcleaner.junk;

public class ThumbnailListItem extends JunkListItem {
    public String thumbnailPath;
}
