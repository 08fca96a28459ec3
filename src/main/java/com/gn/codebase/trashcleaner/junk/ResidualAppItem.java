/*
 * Named junk entry that also records a packageName string beside its label.
 */
package com.gn.codebase.trashcleaner.junk;

public class ResidualAppItem extends JunkNamedItem {
    public String packageName;
}
