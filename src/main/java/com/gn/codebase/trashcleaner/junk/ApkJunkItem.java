/*
 * Named junk entry adding nothing beyond inherited label, path, size, type.
 */
package com.gn.codebase.trashcleaner.junk;

public class ApkJunkItem extends JunkNamedItem {
}
