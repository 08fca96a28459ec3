/*
 * Searches a folder tree on a background thread for names that contain the query, ignoring case,
 * and streams the results to a SearchCallback. search starts a SearchTask that walks the folders
 * recursively. It reports each matching path through onMatchFound and, at a throttled rate, the
 * folder being scanned through onDirectoryScanned. It then calls onSearchFinished(true) on
 * completion, or onSearchFinished(false) when cancelled.
 */
package com.gn.codebase.droidfiles.search;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.RejectedExecutionException;

public class FileSearcher {
    private SearchTask task;
    private SearchCallback callback;

    private class SearchTask extends AsyncTask<Void, String, Void> {
        long lastPublishTime;
        private String root;
        private String query;

        public SearchTask(String roots, String query) {
            this.root = roots;
            this.query = query;
        }

        /**
         * The listFiles filter does the matching as a side effect: it publishes matches for each
         * entry and keeps only subfolders. The loop then recurses into those subfolders.
         */
        private void searchDirectory(String root, CharSequence pattern) {
            File directory = new File(root);
            File[] files = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (isCancelled()) {
                        return false;
                    }

                    // dir is the folder being listed, so it is offered once per entry, and the
                    // throttle drops most of these repeats.
                    if (dir.isDirectory()) {
                        publishResult(null, dir.getAbsolutePath());
                    }

                    File f = new File(dir, filename);
                    if (filename.toLowerCase().contains(pattern)) {
                        publishResult(f.getAbsolutePath());
                    }

                    return f.isDirectory();
                }
            });

            if (files != null) {
                for (File f : files) {
                    if (isCancelled()) {
                        break;
                    }

                    searchDirectory(f.getAbsolutePath(), pattern);
                }
            }
        }

        /**
         * One value means a match and is always published. Two values (null and a folder) mean a
         * scan update, which is published only if more than 16 ms of thread CPU time have passed
         * since the last one: with the last at 100, a call at 110 is dropped and one at 117 is
         * sent.
         */
        private void publishResult(String... values) {
            if (values.length == 1) {
                publishProgress(values);
            } else {
                //make sure publish result as soon as possible
                //but at maximum rate of about 60fps
                long currentTime = SystemClock.currentThreadTimeMillis();
                if (currentTime - lastPublishTime > 16) {
                    lastPublishTime = currentTime;
                    publishProgress(values);
                }
            }
        }

        protected Void searchInBackground(Void... params) {
            if (!isCancelled()) {
                searchDirectory(root, query.toLowerCase());
            }
            return null;
        }

        protected void notifyFinished(Void result) {
            if (callback != null) {
                callback.onSearchFinished(true);
            }
        }

        /**
         * Follows publishResult's encoding: with length 1 the match is at index 0, otherwise index
         * 1 holds the scanned folder.
         */
        protected void notifyResults(String... values) {
            if (callback != null) {
                if (values.length == 1) {
                    callback.onMatchFound(values[0]);
                } else {
                    callback.onDirectoryScanned(values[1]);
                }
            }
        }

        protected void notifyCancelled(Void aVoid) {
            if (callback != null) {
                callback.onSearchFinished(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return searchInBackground(params);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            notifyCancelled(aVoid);
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            notifyResults(values);
        }
    }

    public interface SearchCallback {
        void onMatchFound(String path);

        void onDirectoryScanned(String path);

        void onSearchFinished(boolean success);
    }

    /**
     * callback is kept, so onCancelled still reports onSearchFinished(false) to it.
     */
    public void cancelSearch() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * If the executor rejects the task or memory runs out, the error is caught and no callback
     * method runs.
     */
    public void search(String root, String query, SearchCallback callback) {
        this.callback = callback;
        task = new SearchTask(root, query);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (OutOfMemoryError e) {

        } catch (RejectedExecutionException e) {

        }
    }
}
