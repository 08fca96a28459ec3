/*
 * Named junk entry; declares no fields beyond the inherited label and base.
 */
package com.gn.codebase.trashcleaner.junk;

public class LogJunkItem extends JunkNamedItem {
}
