package com.gn.codebase.droidfiles.filesystem;

import android.os.FileObserver;

/**
 * Watches one path and forwards each event bit to a single FileChangeListener.
 */
public class FileChangeObserver extends FileObserver {
    private FileChangeListener listener;

    public FileChangeObserver(String path) {
        // Only these events are reported. ACCESS, ATTRIB and CLOSE_NOWRITE never reach onEvent.
        super(path, FileObserver.CREATE |
                FileObserver.DELETE |
                FileObserver.DELETE_SELF |
                FileObserver.MODIFY |
                FileObserver.MOVED_FROM |
                FileObserver.MOVED_TO |
                FileObserver.MOVE_SELF |
                FileObserver.OPEN |
                FileObserver.CLOSE_WRITE
        );
    }

    /**
     * The listener is cleared before stopping, so an event arriving in between is dropped by the
     * null check.
     */
    public void clearListener() {
        listener = null;
        stopWatching();
    }

    /**
     * Setting a listener is what starts watching. Nothing is observed before this call.
     */
    public void setListener(FileChangeListener listener) {
        this.listener = listener;
        startWatching();
    }

    /**
     * FileObserver calls this on its own thread, not the UI thread. Every bit is tested
     * separately, so one event carrying several bits fires several callbacks in this order. Events
     * with no path are dropped unless they concern the watched path itself.
     */
    public void onEvent(int event, String path) {
        if (listener == null || (path == null
                && (event & (FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) == 0)) {
            return;
        }

        if ((event & FileObserver.CREATE) != 0) {
            listener.onFileCreated(path);
        }
        if ((event & FileObserver.OPEN) != 0) {
            listener.onFileOpened(path);
        }
        if ((event & FileObserver.MODIFY) != 0) {
            listener.onFileModified(path);
        }
        if ((event & FileObserver.DELETE) != 0) {
            listener.onFileDeleted(path);
        }
        if ((event & FileObserver.DELETE_SELF) != 0) {
            listener.onSelfDeleted(path);
        }
        if ((event & FileObserver.MOVED_FROM) != 0) {
            listener.onFileMovedFrom(path);
        }
        if ((event & FileObserver.MOVED_TO) != 0) {
            listener.onFileMovedTo(path);
        }
        if ((event & FileObserver.MOVE_SELF) != 0) {
            listener.onSelfMoved(path);
        }
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            listener.onFileClosed(path);
        }
    }
}
