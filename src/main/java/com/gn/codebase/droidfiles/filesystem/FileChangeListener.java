/*
 * Callbacks for file system events, each given the affected path; the self variants concern the
 * watched path itself rather than an entry inside it.
 */
package com.gn.codebase.droidfiles.filesystem;

public interface FileChangeListener {
    public void onFileDeleted(String path);

    public void onSelfDeleted(String path);

    public void onSelfMoved(String path);

    public void onFileMovedFrom(String path);

    public void onFileMovedTo(String path);

    public void onFileModified(String path);

    public void onFileCreated(String path);

    public void onFileClosed(String path);

    public void onFileOpened(String path);
}
