/*
 * Shows a dialog that asks for a new folder name and then creates the folder. The text field
 * starts with the target fragment's default name. When a DocumentFile parent was supplied, the
 * folder is created through StorageHelper; otherwise it is made with java.io.File. The target
 * fragment, cast to NewFolderListener in onCreate, supplies the default name, decides whether a
 * name is free, and receives the result through onNewFolder. The OK button's handler is swapped in
 * after the dialog shows, so an empty or taken name keeps the dialog open with an error under the
 * field.
 */
package com.gn.codebase.droidfiles.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.filesystem.FileNameFilter;
import com.gn.codebase.util.StorageHelper;

import java.io.File;

public class NewFolderDialog extends DialogFragment {
    /**
     * Set in onCreate from the target fragment; it stays null when no target fragment was set,
     * because casting null does not throw.
     */
    private NewFolderListener listener;

    /**
     * Parent directory as a DocumentFile. When it is null, the plain java.io.File mkdir branch
     * runs; otherwise the folder is created through StorageHelper.
     */
    private DocumentFile documentFile; //for documentFile creation

    public NewFolderDialog() { }

    /**
     * Holds the DocumentFile only in a field, not in the arguments Bundle; the no-arg constructor
     * leaves it null.
     */
    @SuppressLint("ValidFragment")
    public NewFolderDialog(DocumentFile documentFile)
    {
        super();
        this.documentFile = documentFile;
    }

    /**
     * The root path is stored under EXTRA_ROOT_PATH and read back on OK to build the new folder's
     * full path.
     */
    static NewFolderDialog newInstance(String currentPath, DocumentFile documentFile) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ROOT_PATH", currentPath);

        NewFolderDialog fragment = new NewFolderDialog(documentFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A target fragment of the wrong type fails here, at creation, instead of at the first
            // button press.
            listener = (NewFolderListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement RenameListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDroidFilesAlertDialogStyle);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.layout_new_folder, null);

        final TextInputLayout nameWrapper = (TextInputLayout) dialogView.findViewById(R.id.folder_name_wrapper);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.folder_name);
        // Prefills the field, so the listener must already be set by onCreate before the dialog is
        // built.
        nameEdit.setText(listener.getDefaultName());

        String hintFormat = getString(R.string.dialog_new_file_edit_hint);
        nameWrapper.setHint(String.format(hintFormat, getString(R.string.folder)));

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error shown by a rejected OK press.
                nameWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Selecting all on focus lets the first keystroke replace the default name; FileNameFilter
        // then checks every edit.
        nameEdit.setSelectAllOnFocus(true);
        nameEdit.setFilters(new InputFilter[]{new FileNameFilter()});
        // A null positive listener stops the builder's own auto-dismissing handler; the real
        // handler is attached in onShow.
        dialogBuilder.setTitle(R.string.dialog_new_folder_title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null) //override onClickEvent later
                .setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog =  dialogBuilder.create();
        // Keeps the keyboard up, and blocks back-press and outside-touch cancelling, so only OK or
        // Cancel closes the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The button can only be fetched once the dialog is shown, so its click listener is
        // replaced here rather than at build time.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimmed, so a name made only of spaces counts as empty and shows the
                        // empty-name error.
                        String folderName = nameEdit.getText().toString().trim();
                        if (folderName.equals("")) {
                            String error = String.format(getString(R.string.new_file_name_error_empty), getString(R.string.folder));
                            nameWrapper.setError(error);
                        } else if (listener != null) {
                            if (listener.isNameAvailable(folderName)) {
                                // Root "/a/b" plus name "Notes" gives "/a/b/Notes".
                                String newPath = getArguments().getString("EXTRA_ROOT_PATH") + "/" + folderName;
                                 DocumentFile documentFile1 = null;
                                if(documentFile==null) {
                                    Log.e("test","normal new folder");
                                    // mkdir returns false if the folder already exists or the
                                    // parent is missing; in that case the listener gets a null
                                    // path.
                                    boolean isSuccess = new File(newPath).mkdir();
                                    listener.onNewFolder(isSuccess ? newPath : null, null);
                                }
                                else
                                {
                                    Log.e("test","document new folder");
                                     // A null result, or one that does not exist, is reported as a
                                     // null path. The DocumentFile is passed on either way.
                                     documentFile1 = StorageHelper.getInstance(getContext().getApplicationContext()).
                                            createDocumentDirectoryChecked((AppCompatActivity) getActivity(),documentFile,folderName);
                                     listener.onNewFolder((documentFile1==null || !documentFile1.exists())? null: newPath, documentFile1);

                                }
                                // Dismisses after any create attempt, whether it succeeded or
                                // failed; only the validation branches keep the dialog open.
                                dialog.dismiss();

                            } else {
                                String error = String.format(getString(R.string.new_file_name_error_exist), getString(R.string.folder));
                                nameWrapper.setError(error);
                            }
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Callbacks the target fragment must provide: a default name, a name-availability check, and
     * the created path, which is null on failure, plus the new DocumentFile if one was made.
     */
    public interface NewFolderListener {
        boolean isNameAvailable(String name);
        void onNewFolder(String path, DocumentFile file);
        String getDefaultName();
    }
}
