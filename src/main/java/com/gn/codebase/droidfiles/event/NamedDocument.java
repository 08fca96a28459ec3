/*
 * Pairs a String name with a DocumentFile in public, mutable fields set by the constructor.
 */
package com.gn.codebase.droidfiles.event;

import android.support.v4.provider.DocumentFile;

public class NamedDocument {
    public String name;
    public DocumentFile document;

    public NamedDocument(String name, DocumentFile document) {
        this.name = name;
        this.document = document;
    }
}
