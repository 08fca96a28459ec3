/*
 * Abstract junk entry adding a display label string to base fields.
 */
package com.gn.codebase.trashcleaner.junk;

public abstract class JunkNamedItem extends JunkItem {
    public String label;
}
