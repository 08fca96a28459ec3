/*
 * Deletes a set of selected files and folders in the background while a modal dialog shows
 * progress. onCreateDialog builds the dialog and starts deleteTask; the task first counts every
 * entry to remove, publishes that total as the bar's maximum, then deletes each selection
 * recursively, publishing a running count and path after each removal. Plain items go through
 * java.io.File and document-backed items through DocumentFile. The host activity, held as
 * listener, hears when deletion starts, each deleted path, and whether it finished or was
 * cancelled.
 */
package com.gn.codebase.droidfiles.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.search.UsageTracker;
import com.gn.file.codebase.view.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.util.LinkedList;

public class DeleteProgressDialog extends DialogFragment {
    DeleteDialogListener listener;
    private NumberProgressBar progressBar;
    private TextView calculatingText;

    private LinkedList<Integer> pendingIds;

    private SparseArray<FileItem> selectedItems;

    public DeleteProgressDialog() {
        // keep empty constructor for fragment
    }

    @SuppressLint("ValidFragment")
    public DeleteProgressDialog(SparseArray<FileItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    static DeleteProgressDialog newInstance(SparseArray<FileItem> selectedItems) {
        Bundle args = new Bundle();
        DeleteProgressDialog fragment = new DeleteProgressDialog(selectedItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DeleteDialogListener; any other activity makes
        // attaching fail with ClassCastException.
        try {
            listener = (DeleteDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), FileResources.style.AppCompatDroidFilesAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(FileResources.layout.layout_delete, null);
        progressBar = (NumberProgressBar) dialogView.findViewById(FileResources.id.delete_progress);
        calculatingText = (TextView) dialogView.findViewById(FileResources.id.calculating);

        AlertDialog dialog = builder.setTitle(FileResources.string.dialog_deleting).setView(dialogView).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so
                // this handler is what reports the cancelled finish.
                deleteTask.cancel(true);
                DeleteProgressDialog.this.dismiss();
                listener.onDeleteFinished(true);
            }
        }).create();

        // With cancelable off and Back consumed by the key listener, only the Cancel button or
        // completion closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // An AsyncTask instance runs only once, so this relies on the dialog being created once
        // per fragment.
        deleteTask.execute();

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared so task callbacks arriving after detach skip the activity.
        listener = null;
        super.onDetach();
    }

    public interface DeleteDialogListener {
        void onDeleteFinished(boolean cancelled);

        void showPath(String path);

        void onDeleteStarted();
    }

    /**
     * Reads selectedItems, progressBar and calculatingText from the fragment; count is the running
     * number of removed entries shown on the bar.
     */
    private AsyncTask<Void, ProgressUpdate, Void> deleteTask = new AsyncTask<Void, ProgressUpdate, Void>() {
        int count;

        // Counts the item itself if it exists plus everything beneath it, in step with what the
        // delete methods count: a folder holding two files gives 3. The local count shadows the
        // task field, so counting moves no progress. Returns 0 once cancelled.
        private int countItems(FileItem fileItem) {
            if (isCancelled()) {
                return 0;
            }
            int count = 0;
            if (fileItem.exists()) {
                count = 1;
            }
            if (fileItem.isDirectory()) {
                if (fileItem.document == null) {
                    File[] files = new File(fileItem.path).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            count += countItems(FileItem.fromFile(file));
                        }
                    }
                } else {
                    DocumentFile[] files = fileItem.document.listFiles();
                    if (files != null) {
                        for (DocumentFile documentFile : files) {
                            count += countItems(FileItem.fromDocument(fileItem.path + "/" + documentFile.getName(), documentFile));
                        }
                    }
                }
            }
            return count;
        }

        private void deleteFile(File file) {
            String path = file.getPath();
            // Length is read before deletion, since afterwards the file no longer exists to
            // measure.
            long size = file.length();

            String filePath = file.getAbsolutePath();
            // Only a successful delete updates the tracker and advances the count, so failures
            // leave the bar short of its maximum.
            if (file.delete()) {
                UsageTracker.INSTANCE.adjustCounts(path, size, false);
                count++;
                publishProgress(new ProgressUpdate(0, count, filePath));
            }
        }

        private void deleteDocument(String path, DocumentFile documentFile) {
            long size = documentFile.length();
            if (documentFile.delete()) {
                UsageTracker.INSTANCE.adjustCounts(path, size, false);
                count++;
                publishProgress(new ProgressUpdate(0, count, path));
            }
        }

        private void deleteDirectory(File dir) {
            if (!isCancelled() && dir.isDirectory()) {
                File[] items = dir.listFiles();
                if (items != null) {
                    for (File file : items) {
                        if (file.isDirectory()) {
                            deleteDirectory(file);
                        } else {
                            deleteFile(file);
                        }
                    }
                }
                // The path is taken before deleting; the directory is counted whether or not its
                // delete succeeds.
                String filePath = dir.getAbsolutePath();
                dir.delete();
                count++;
                publishProgress(new ProgressUpdate(0, count, filePath));
            }
        }

        // rootPath is the display path of dir; each child's path is rootPath plus "/" and its
        // name, passed down the recursion.
        private void deleteDocumentDirectory(String rootPath, DocumentFile dir) {
            if (!isCancelled() && dir.isDirectory()) {
                DocumentFile[] items = dir.listFiles();
                if (items != null) {
                    for (DocumentFile file : items) {
                        String spath = rootPath + "/" + file.getName();
                        if (file.isDirectory()) {
                            deleteDocumentDirectory(spath, file);
                        } else {
                            deleteDocument(spath, file);
                        }
                    }
                }
                dir.delete();
                count++;
                publishProgress(new ProgressUpdate(0, count, rootPath));
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, resetting the counter so progress
            // starts at zero.
            count = 0;
            pendingIds = new LinkedList<>();
            listener.onDeleteStarted();
        }

        // Copies the SparseArray values into an array, sums countItems over all selections,
        // publishes the total with progress 0, then deletes each existing item by its kind until
        // cancelled.
        protected Void deleteSelected(Void... params) {
            int size = selectedItems.size();
            FileItem[] items = new FileItem[size];
            int[] ids = new int[size];
            int maxCount = 0;
            for (int i = 0; i < size; i++) {
                ids[i] = selectedItems.keyAt(i);
                items[i] = selectedItems.valueAt(i);
                maxCount += countItems(items[i]);
            }

            // Progress 0 marks this as the setup update carrying the maximum; every later update
            // has progress of at least 1 because count is incremented before publishing.
            publishProgress(new ProgressUpdate(maxCount, 0, null));

            for (FileItem fileItem : items) {
                if (isCancelled())
                    break;

                // Items already gone are skipped; countItems also left them out of the total.
                if (fileItem.exists()) {
                    if (fileItem.isDirectory()) {
                        if (fileItem.document == null) {
                            deleteDirectory(new File(fileItem.path));
                        } else {
                            deleteDocumentDirectory(fileItem.path, fileItem.document);
                        }
                    } else {
                        if (fileItem.document == null) {
                            deleteFile(new File(fileItem.path));
                        } else {
                            deleteDocument(fileItem.path, fileItem.document);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(ProgressUpdate... values) {
            applyProgress(values);
        }

        // Returns without dismissing if the fragment has detached. dismissAllowingStateLoss lets
        // the dismiss happen even after the activity has saved its state.
        protected void onDeleteComplete(Void result) {
            if (listener == null) {
                return;
            }
            DeleteProgressDialog.this.dismissAllowingStateLoss();
            listener.onDeleteFinished(false);
        }

        protected void applyProgress(ProgressUpdate[] values) {
            // Each publishProgress call passes one update, so only the first element is read.
            // Example: a total of 3 sets max 3 and hides the calculating text; later updates 1, 2
            // and 3 fill the bar and show each path.
            ProgressUpdate progress = values[0];
            if (progress.progress == 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(progress.max);
                calculatingText.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(progress.progress);
                if (listener != null) {
                    listener.showPath(progress.path);
                }
            }
        }

        @Override
        protected void onPostExecute(Void param) {
            onDeleteComplete(param);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteSelected(params);
        }

    };

    /**
     * Carries one update from the worker to the UI thread: max is used only when progress is 0,
     * otherwise progress and path.
     */
    private class ProgressUpdate {
        public int max;
        public int progress;
        public String path;
        public ProgressUpdate(int max, int progress, String path) {
            this.max = max;
            this.progress = progress;
            this.path = path;
        }
    }
}
