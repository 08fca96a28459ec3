/*
 * Describes one file or folder entry, backed either by a java.io.File path or by a DocumentFile.
 * The factories copy the name, directory flag, size, modification time and extension from the
 * source. The copy constructor duplicates every field and shares the same DocumentFile reference.
 * Filesystem queries use document when it is set and otherwise build a File from path, so path
 * must be set whenever document is null.
 */
package com.gn.codebase.droidfiles.model;

import android.support.v4.provider.DocumentFile;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;

public class FileItem {
    public boolean directory;
    public String extension;
    public DocumentFile document;
    public long lastModified;
    public String mimeType;
    public String name;
    public String path;
    public long size;
    /**
     * The factories leave type and mimeType at 0 and null.
     */
    public int type;

    public FileItem() {
    }

    public FileItem(FileItem fileWrapper) {
        this.document = fileWrapper.document;
        this.path = fileWrapper.path;
        this.name = fileWrapper.name;
        this.extension = fileWrapper.extension;
        this.directory = fileWrapper.directory;
        this.mimeType = fileWrapper.mimeType;
        this.type = fileWrapper.type;
        this.size = fileWrapper.size;
        this.lastModified = fileWrapper.lastModified;
    }

    public static FileItem fromFile(File file) {
        FileItem wrapper = new FileItem();
        wrapper.path = file.getAbsolutePath();
        wrapper.name = file.getName();
        wrapper.directory = file.isDirectory();
        // Directories keep size 0.
        if (!wrapper.directory) {
            wrapper.size = file.length();
        }
        wrapper.lastModified = file.lastModified();
        // getExtension takes the text after the last dot, for example notes.tar.gz gives gz.
        wrapper.extension = FilenameUtils.getExtension(wrapper.name);
        return wrapper;
    }

    public static FileItem fromDocument(String path, DocumentFile file) {
        FileItem wrapper = new FileItem();
        wrapper.document = file;

        wrapper.name = file.getName();
        // path comes from the caller, since a DocumentFile holds no file path, and
        // getCanonicalPath returns it unchanged.
        wrapper.path = path;
        wrapper.directory = file.isDirectory();
        if (!wrapper.directory) {
            wrapper.size = file.length();
        }

        wrapper.lastModified = file.lastModified();
        wrapper.extension = FilenameUtils.getExtension(wrapper.name);
        return wrapper;
    }

    /**
     * exists, isFile, getCanonicalPath, getParentPath and delete use the DocumentFile when present,
     * else a File built from path.
     */
    public boolean exists() {
        return document == null ? new File(path).exists() : document.exists();
    }

    public String getName(){
        return name;
    }

    public boolean isDirectory(){
        return directory;
    }

    public boolean isFile() {
        return document == null ? new File(path).isFile() : document.isFile();
    }

    public String getCanonicalPath() throws IOException {
        return document == null ? new File(path).getCanonicalPath() : path;
    }

    /**
     * Document-backed items return the parent's URI string rather than a filesystem path.
     */
    public String getParentPath() {
        return document == null ? new File(path).getParent()
                : document.getParentFile().getUri().toString();

    }

    public boolean delete() {
        return document == null ? new File(path).delete() : document.delete();
    }

    /**
     * Reads the length live from the source, unlike the size field, which is captured at creation.
     */
    public long getLength() {
        return document == null ? new File(path).length() : document
                .length();
    }
}
