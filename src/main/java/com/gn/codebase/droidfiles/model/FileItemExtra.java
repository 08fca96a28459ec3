package com.gn.codebase.droidfiles.model;

/**
 * Adds the storage root's totalSize, which stays 0 until assigned.
 */
public class FileItemExtra extends FileItem{
    public long totalSize;
}
