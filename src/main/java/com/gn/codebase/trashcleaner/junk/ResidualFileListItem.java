/*
 * List-style junk entry adding nothing to the inherited paths list fields.
 */
package com.gn.codebase.trashcleaner.junk;

public class ResidualFileListItem extends JunkListItem {
}
