/*
 * Abstract root of all junk entries; public path, size, type default null/zero.
 */
package com.gn.codebase.trashcleaner.junk;

public abstract class JunkItem {
    public String path;
    public long size;
    public int type;
}
