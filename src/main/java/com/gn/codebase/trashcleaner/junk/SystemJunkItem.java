/*
 * Junk entry adding a systemPath string alongside the inherited path field.
 */
package com.gn.codebase.trashcleaner.junk;

public class SystemJunkItem extends JunkItem {
    public String systemPath;
}
