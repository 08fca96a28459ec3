/*
 * Lists one folder's entries off the main thread and reports back through a Callback. load stores
 * the callback and runs a LoadTask on the thread pool. onLoadStarted fires first. The task then
 * builds FileItems from a File path or a DocumentFile and skips dot-prefixed names unless
 * KEY_SHOW_HIDDEN_FILES is set. It publishes the directory and file counts and delivers the list
 * sorted by name. cancelLoad cancels the task and drops the callback.
 */
package com.gn.codebase.droidfiles.search;

import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.filesystem.FileComparators;
import com.gn.codebase.droidfiles.model.FileItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class FileListLoader {
    private Callback callback;
    private LoadTask loadTask;

    /**
     * Results reach the outer callback field, whatever it holds when they arrive, through
     * deliverResult and reportProgress.
     */
    private class LoadTask extends AsyncTask<Void, Integer, ArrayList<FileItem>> {
        private DocumentFile document;
        private String path;

        public LoadTask(String path, DocumentFile document) {
            this.path = path;
            this.document = document;
        }

        /**
         * Returns null only if cancelled before starting. Otherwise it returns a list, which is
         * empty when listFiles returns null for a missing or unreadable folder.
         */
        private ArrayList<FileItem> loadFiles(Void... params) {
            if (this.isCancelled()) {
                return null;
            }

            ArrayList<FileItem> files = new ArrayList<>();
            boolean isShowHidden = ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_SHOW_HIDDEN_FILES", false);

            int directoryCount = 0;
            int fileCount = 0;
            if (document == null) {
                File[] fileArray = null;
                if (isShowHidden) {
                    fileArray = new File(path).listFiles();
                } else {
                    // The filter also rejects every name once the task is cancelled, so a
                    // cancelled listing comes back short.
                    fileArray = new File(path).listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return !isCancelled() && !filename.startsWith(".");
                        }
                    });
                }

                if (fileArray == null) {
                    return files;
                }

                for (File f : fileArray) {
                    if (isCancelled()) {
                        break;
                    }

                    if (f.exists()) {
                        FileItem headerWrapper = FileItem.fromFile(f);
                        if (headerWrapper.directory) {
                            directoryCount++;
                        } else {
                            fileCount++;
                        }
                        headerWrapper.lastModified = f.lastModified();
                        files.add(headerWrapper);
                    }
                }
            } else {
                for (DocumentFile df : document.listFiles()) {
                    if (isCancelled()) {
                        break;
                    }

                    if ((isShowHidden || !df.getName().startsWith(".")) && df.exists()) {
                        // The child path is built by appending the name, for example /a and Music
                        // give /a/Music, because a DocumentFile carries no path.
                        FileItem headerWrapper = FileItem.fromDocument(path + "/" + df.getName(), df);
                        if (headerWrapper.directory) {
                            directoryCount++;
                        } else {
                            fileCount++;
                        }
                        files.add(headerWrapper);
                    }
                }
            }

            // The counts include only the kept entries, and they reach onProgress on the main
            // thread before onLoadFinished.
            publishProgress(directoryCount, fileCount);

            if (files.size() > 0) {
                Collections.sort(files, FileComparators.newNameComparator(true));
            }
            return files;
        }

        protected void deliverResult(ArrayList<FileItem> files) {
            if (callback != null) {
                callback.onLoadFinished(files);
            }
        }

        protected void reportProgress(Integer... values) {
            if (callback != null) {
                callback.onProgress(values[0], values[1]);
            }
        }

        @Override
        protected ArrayList<FileItem> doInBackground(Void... params) {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onLoadStarted();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }

    public interface Callback {
        void onLoadFinished(ArrayList<FileItem> items);

        void onLoadStarted();

        void onProgress(int directoryCount, int fileCount);
    }

    /**
     * Clearing callback makes deliverResult and reportProgress do nothing, so the next load must
     * pass a callback again.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            callback = null;
            loadTask = null;
        }
    }

    /**
     * An earlier task is not cancelled here. It keeps running, and its results go to whichever
     * callback is current.
     */
    public void load(String path, DocumentFile document, Callback callback) {
        this.callback = callback;

        loadTask = new LoadTask(path, document);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
