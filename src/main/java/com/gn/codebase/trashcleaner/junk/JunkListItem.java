/*
 * Abstract junk entry adding a mutable ArrayList of path strings, initially null.
 */
package com.gn.codebase.trashcleaner.junk;

import java.util.ArrayList;

public abstract class JunkListItem extends JunkItem {
    public ArrayList<String> paths;
}
