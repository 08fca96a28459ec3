/*
 * Named junk entry carrying only inherited label, path, size and type.
 */
package com.gn.codebase.trashcleaner.junk;

public class CrashDumpItem extends JunkNamedItem {
}
