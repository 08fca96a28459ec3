package com.gn.codebase.droidfiles.model;

/**
 * Adds an accessTime field, which stays 0 until assigned.
 */
public class FileItemExtra extends FileItem{
    public long accessTime;
}
