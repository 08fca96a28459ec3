/*
 * A junk item with a public flag marking whether it is selected.
 */
package com.gn.codebase.trashcleaner.model;

import com.gn.codebase.trashcleaner.junk.JunkItem;

public class SelectableTrashItem extends JunkItem {
	public boolean selected;
}
