/*
 * Pairs a name, a DocumentFile and an int index in final fields that are set once by the
 * constructor.
 */
package com.gn.codebase.droidfiles.event;

import android.support.v4.provider.DocumentFile;

public class FileRecord {
    public final String name;
    public final DocumentFile file;
    public final int index;

    public FileRecord(String name, DocumentFile file, int index) {
        this.name = name;
        this.file = file;
        this.index = index;
    }
}
