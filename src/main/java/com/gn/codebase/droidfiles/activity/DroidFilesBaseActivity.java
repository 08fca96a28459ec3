/*
 * Keeps a FileProcessView in step with a running FileProcessService and turns the service's file
 * conflicts into a dialog whose buttons reply by broadcast. onResume registers on the message bus
 * and binds to the service only when read permission is granted and SelectionHolder has items.
 * onServiceConnected stays bound only while the service is running: it attaches this activity as
 * listener, restores the progress and re-shows any pending conflict; otherwise it unbinds at once.
 * onPause undoes all of this, and the fields service and bound are shared between these callbacks.
 * progressView is used without null checks, so it must be set before onResume runs.
 */
package com.gn.codebase.droidfiles.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Toast;

import com.gn.codebase.activity.InterstitialActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.event.IndexHolder;
import com.gn.codebase.droidfiles.event.ProcessCallback;
import com.gn.codebase.droidfiles.search.SelectionHolder;
import com.gn.codebase.droidfiles.service.FileProcessService;
import com.gn.codebase.droidfiles.view.FileProcessView;
import com.gn.codebase.util.PermissionUtils;
import com.gn.codebase.util.TimeUtils;

import java.io.File;
import java.util.List;

public class DroidFilesBaseActivity extends InterstitialActivity implements ProcessCallback {
    /**
     * Non-null only between a connect that finds a running operation and the next onPause or
     * disconnect; every callback checks it before using the service.
     */
    protected FileProcessService service;
    protected FileProcessView progressView;
    /**
     * Holds the result of bindService; it is cleared on every unbind path so that unbindService is
     * never called twice for one bind.
     */
    protected boolean bound;

    @Override
    protected String getAdUnitKey() {
        return null;
    }

    @Override
    protected String getLastShownKey() {
        return null;
    }

    @Override
    public void onProgress(int progress, long bytes) {
        // The callback supplies only the current count and bytes, so the totals are read from the
        // service itself.
        if (service != null) {
            progressView.updateProgress(progress, service.getTotalCount(), bytes, service.getTotalBytes());
        }
    }

    @Override
    public void onFileProcessed(FileProcessService.ConflictInfo conflictInfo) {
        // Each new conflict replaces any conflict dialog already on screen.
        showConflictDialog(conflictInfo);
    }

    @Override
    public void onError(String message) {
        if (service != null) {
            progressView.setVisibility(View.GONE);
            // A null message or "RESULT_SUCCESS" only hides the progress view; any other text is
            // also shown as a toast.
            if ((message != null) && !message.equals("RESULT_SUCCESS")) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void showConflictDialog(FileProcessService.ConflictInfo info) {
        // Dismissing the previous dialog keeps at most one dialog under the "conflict_dialog" tag;
        // the state-loss variant avoids an exception when the activity state is already saved.
        DialogFragment temp = (DialogFragment) getSupportFragmentManager().findFragmentByTag("conflict_dialog");
        if (temp != null) {
            temp.dismissAllowingStateLoss();
        }
        FileConflictDialog dialog = FileConflictDialog.newInstance(info.source, info.target, info.action);
        // Not cancelable, so the user must answer with skip, the offered action or stop, and each
        // of these sends a broadcast.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "conflict_dialog");
    }

    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The cast assumes the service runs in this process and returns its LocalBinder.
            FileProcessService.LocalBinder binder = (FileProcessService.LocalBinder) serviceBinder;
            service = binder.getService();

            // Stay bound only while an operation is still running
            if (SelectionHolder.getInstance().getItems().size() != 0) {
                // When running: take over as listener, copy the counters into the view, and show a
                // pending conflict only if no conflict dialog survived, for example one restored
                // after recreation. Then return and stay bound.
                if (service.isRunning()) {
                    service.setListener(DroidFilesBaseActivity.this);
                    progressView.showIdle();
                    progressView.updateProgress((int) service.getProcessedCount(), service.getTotalCount(), service.getBytesCopied(), service.getTotalBytes());
                    if (service.getPendingConflict() != null) {
                        DialogFragment temp = (DialogFragment) getSupportFragmentManager().findFragmentByTag("conflict_dialog");
                        if (temp == null) {
                            showConflictDialog(service.getPendingConflict());
                        }
                    }
                    return;
                } else {
                    // There is a selection but nothing is running, so the move button is hidden
                    // and the code falls through to unbind.
                    progressView.hideMoveButton();
                }
            } else {
                progressView.setVisibility(View.GONE);
            }

            // Both cleared before unbinding, so onPause will not unbind a second time.
            service = null;
            bound = false;
            unbindService(serviceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On an unexpected disconnect the listener is detached and the reference dropped;
            // bound is left as it is, so onPause still unbinds.
            service.setListener(null);
            service = null;
        }
    };

    protected void onFileOperation(IndexHolder event) {
        // Only index 0 acts here: it hides the progress, clears the shared selection and cancels a
        // running operation. Other indexes are ignored.
        if (event.index == 0) {
            progressView.setVisibility(View.GONE);
            SelectionHolder.getInstance().clear();
            if (service != null && service.isRunning()) {
                service.cancelOperation();
            }
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the register call in onResume, so bus events stop reaching a paused activity.
        ServiceLocator.instance.getMessageBus().unregister(this);

        // The listener is detached before the unbind, so the service no longer calls into this
        // activity while it is paused.
        if (service != null) {
            service.setListener(null);
            service = null;
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ServiceLocator.instance.getMessageBus().register(this);

        // Without read permission nothing is bound and the progress view is left untouched.
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            List selectionHolder = SelectionHolder.getInstance().getItems();

            if (selectionHolder != null && selectionHolder.size() != 0) {
                progressView.showSelection(SelectionHolder.getInstance().getSelectedIndex(), selectionHolder.size());
                // BIND_AUTO_CREATE starts the service if needed. onServiceConnected then decides
                // whether to keep this binding.
                bound = bindService(new Intent(this, FileProcessService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All inputs travel in the arguments bundle, so a recreated dialog rebuilds the same content;
     * the buttons answer the service through broadcasts rather than direct calls.
     */
    public static class FileConflictDialog extends DialogFragment {
        public static FileConflictDialog newInstance(String src, String dest, String action) {
            FileConflictDialog dialog = new FileConflictDialog();
            Bundle args = new Bundle();
            args.putString("src", src);
            args.putString("dest", dest);
            // The "action" key is written only for a non-null action.
            if (action != null) {
                args.putString("action", action);
            }
            dialog.setArguments(args);

            return dialog;
        }

        /**
         * Gives the absolute path, a newline, then the label and the formatted last-modified time
         * of the file.
         */
        private String describeFile(File file) {
            return file.getAbsolutePath() + "\n" +
                    getString(FileResources.string.dialog_conflict_last_modified) +
                    TimeUtils.formatInstallTime(getActivity(), file.lastModified());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String src = getArguments().getString("src");
            String dest = getArguments().getString("dest");
            final String action = getArguments().getString("action");
            File source = new File(src);
            File destination = new File(dest);
            int button = 0;
            String message = "";

            // The action picks the message and the positive button: a duplicate names only the
            // source, while replace and combine describe both files before the question. Any other
            // action leaves the message empty.
            if (action.equals("ACTION_DUPLICATE")) {
                message = String.format(getString(FileResources.string.dialog_message_conflict_duplicate), source.getName());
                button = FileResources.string.dialog_button_duplicate;
            } else if (action.equals("ACTION_REPLACE")) {
                message = getString(FileResources.string.dialog_conflict_src) + describeFile(source) + "\n\n" + getString(FileResources.string.dialog_conflict_dest) +
                        describeFile(destination) + "\n\n" + String.format(getString(FileResources.string.dialog_message_conflict_replace), source.getName());
                button = FileResources.string.dialog_button_replace;
            } else if (action.equals("ACTION_COMBINE")) {
                message = getString(FileResources.string.dialog_conflict_src) + describeFile(source) + "\n\n" + getString(FileResources.string.dialog_conflict_dest) +
                        describeFile(destination) + "\n\n" + String.format(getString(FileResources.string.dialog_message_conflict_combine), source.getName());
                button = FileResources.string.dialog_button_combine;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), FileResources.style.AppCompatDroidFilesAlertDialogStyle);
            final AppCompatCheckBox checkBox = new AppCompatCheckBox(getActivity());
            checkBox.setText(FileResources.string.dialog_conflict_same_action);

            // The title says folder or file depending on whether the source is a directory.
            int type = (source.isDirectory()) ? FileResources.string.dialog_folder_conflict_title : FileResources.string.dialog_file_conflict_title;

            return builder.setTitle(type)
                    .setMessage(message)
                    .setView(checkBox, getResources().getDimensionPixelSize(FileResources.dimen.dialog_margin), 0, 0, 0)
                    .setNegativeButton(FileResources.string.dialog_button_skip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Skip sends a bare "ACTION_SKIP" broadcast, with no "same for all"
                            // extra.
                            Intent intent = new Intent("ACTION_SKIP");
                            getActivity().sendBroadcast(intent);
                        }
                    })
                    .setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The broadcast action is the conflict's own action string; the
                            // ACTION_ALL_THE_SAME extra is added only when the checkbox is ticked.
                            Intent intent = new Intent(action);
                            if (checkBox.isChecked()) {
                                intent.putExtra("ACTION_ALL_THE_SAME", true);
                            }
                            getActivity().sendBroadcast(intent);
                        }
                    })
                    .setNeutralButton(FileResources.string.dialog_button_stop, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Stop sends "ACTION_STOP" whatever the checkbox state is.
                            Intent intent = new Intent("ACTION_STOP");
                            getActivity().sendBroadcast(intent);
                        }
                    }).create();
        }
    }
}
