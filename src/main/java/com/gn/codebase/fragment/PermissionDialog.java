/*
 * newInstance stores the SD card path in the fragment arguments, where it survives recreation, and
 * onCreateDialog reads it back into the message text. OK hands off to the system folder picker and
 * Cancel only dismisses.
 */
package com.gn.codebase.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.gn.codebase.R;

/**
 * Asks the user for the SD card's document-tree grant. The picker is started from the activity,
 * whose onActivityResult stores the granted tree under the preference "SD_URI".
 */
public class PermissionDialog extends DialogFragment {

    private static final String KEY_SD_PATH = "sd_path";

    /**
     * Create the dialog only through this factory, because onCreateDialog reads getArguments()
     * with no null check.
     */
    public static PermissionDialog newInstance(String sdCardPath) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putString(KEY_SD_PATH, sdCardPath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.permission_sd_title)
                .setMessage(getString(R.string.permission_sd_message, getArguments().getString(KEY_SD_PATH)))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The annotation only silences the API-level lint check and adds no runtime
                    // guard; the tree picker action exists from API 21.
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker is started on the activity, not the fragment, so the result
                        // reaches the activity with request code 0 unchanged.
                        getActivity().startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
