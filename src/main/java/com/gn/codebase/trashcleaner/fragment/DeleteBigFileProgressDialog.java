package com.gn.codebase.trashcleaner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.R;
import com.gn.file.codebase.view.numberprogressbar.NumberProgressBar;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * A modal dialog that deletes the given files in the background, shows progress as a count of
 * files, and reports the deleted files to the host when dismissed.
 */
public class DeleteBigFileProgressDialog extends DialogFragment {
    /**
     * deletedFiles keeps each file's key from files so the host can match results to its own
     * entries.
     */
    private SparseArray<String> files, deletedFiles;
    private NumberProgressBar progressBar;
    DeleteResultListener listener;
    /**
     * An AsyncTask can execute only once, so each dialog instance runs one delete.
     */
    private AsyncTask<SparseArray<String>, Integer, Void> deleteTask = new AsyncTask<SparseArray<String>, Integer, Void>() {
        @Override
        protected void onPreExecute() {
            // signal UI that we are beginning an operation
            listener.onDeleteStarted();
            // A path is recorded once its delete succeeds, so the result lists only files that
            // are gone.
            deletedFiles = new SparseArray<>();
        }

        @Override
        protected Void doInBackground(SparseArray<String>... params) {
            SparseArray<String> files = params[0];
            // Cancellation is checked between files, so the file in progress is always finished
            // first.
            for (int i = 0; i < files.size() && !isCancelled(); i++) {
                String value = files.valueAt(i);
                File file = new File(value);
                if (file.exists() && FileUtils.deleteQuietly(file)) {
                    deletedFiles.put(files.keyAt(i), value);
                }

                // Progress counts every entry, missing files included, so it ends at files.size(),
                // which is the bar's maximum.
                publishProgress(i + 1);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteDone(aVoid);
        }

        protected void updateProgress(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        protected void onDeleteDone(Void aVoid) {
            if (isAdded()) {
                // dismissAllowingStateLoss lets the dialog close even if the task finishes after
                // the host's state was saved.
                dismissAllowingStateLoss();
            }
        }
    };

    public DeleteBigFileProgressDialog() {
        // Empty constructor required for DialogFragment
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface DeleteResultListener {
        void onDeleteStarted();

        void onDeleteFinished(SparseArray<String> deletedFiles);
    }

    @SuppressLint("ValidFragment")
    public DeleteBigFileProgressDialog(SparseArray<String> files) {
        this.files = files;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Cast the host to the listener so we can send events to it
            listener = (DeleteResultListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServiceLocator.instance.getMessageBus().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(),
                ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", R.style.AppCompatTrashCleanerAlertDialogStyle));
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_bigfile_delete, null);

        progressBar = (NumberProgressBar) view.findViewById(R.id.delete_progress);
        progressBar.setMax(files.size());

        // Set the title and layout for the dialog
        builder.setTitle(R.string.dialog_delete_title)
                .setView(view)
                        // Add action buttons
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A cancelled task never runs onPostExecute, so this dismiss is what leads
                        // onDismiss to report the files deleted so far.
                        deleteTask.cancel(true);
                        dismiss();
                    }
                });

        AlertDialog dialog = builder.create();

        // Only the Cancel button can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consuming the Back key keeps the dialog open while deletion runs.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        deleteTask.execute(files);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceLocator.instance.getMessageBus().unregister(this);
    }

    @Override
    public void onDetach() {
        // Clearing the listener before detaching keeps a later onDismiss from calling a host that
        // is gone.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After a cancel this reports only part of the files.
        if (listener != null) {
            listener.onDeleteFinished(deletedFiles);
        }
        super.onDismiss(dialog);
    }
}
