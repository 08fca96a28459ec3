/*
 * Concrete junk entry with only the base path, size and type.
 */
package com.gn.codebase.trashcleaner.junk;

public class EmptyFolderItem extends JunkItem {
}
