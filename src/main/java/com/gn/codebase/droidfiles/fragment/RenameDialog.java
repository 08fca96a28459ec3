/*
 * Shows a rename dialog for one file or folder and renames it, either with File.renameTo or, when
 * a DocumentFile was passed in, through StorageHelper. onCreateDialog builds a FileItem from the
 * path, or from the path plus the DocumentFile, and splits its name into a base name and an
 * extension. For files it shows a checkbox that toggles whether the extension appears in the text
 * field. The OK handler, installed once the dialog shows, keeps the dialog open with an error for
 * an empty name, for the current name compared without case, and for a name the RenameListener
 * reports as taken. Results reach the listener through onRenamed, with a null path on failure or
 * Cancel.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.io.FilenameUtils;

import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.util.StorageHelper;

import java.io.File;
import java.util.Locale;

public class RenameDialog extends DialogFragment {
    /**
     * These view fields are shared by onCreateDialog and its listeners. The checkbox listener
     * reads nameEdit, which is assigned later in the same method, before any click can happen.
     */
    private RenameListener listener;
    private TextInputLayout nameWrapper;
    private CheckBox checkBox;
    private EditText nameEdit;

    /**
     * When this is null, the plain java.io.File branch is used for both the FileItem and the
     * rename; otherwise both go through the DocumentFile.
     */
    private DocumentFile documentFile;

    public RenameDialog() { }

    @SuppressLint("ValidFragment")
    public RenameDialog(DocumentFile documentFile)
    {
        super();
        this.documentFile = documentFile;
    }

    /**
     * The file path is stored under EXTRA_FILE_PATH. The DocumentFile goes through the
     * constructor, not the Bundle.
     */
    static RenameDialog newInstance(String filePath, DocumentFile documentFile) {
        Bundle args = new Bundle();
        args.putString("EXTRA_FILE_PATH", filePath);

        RenameDialog fragment = new RenameDialog(documentFile);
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
            // Casting to RenameListener here makes a target fragment of the wrong type fail at
            // creation.
            listener = (RenameListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement RenameListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        final String filePath = getArguments().getString("EXTRA_FILE_PATH");
        final FileItem fileItem;
        // The FileItem supplies the directory flag, the name, the parent path and the existence
        // check used by the OK handler.
        if(documentFile==null) {
           fileItem = FileItem.fromFile(new File(filePath));
        }
        else
        {
           fileItem  = FileItem.fromDocument(filePath,documentFile);

        }
        final boolean isDirectory = fileItem.isDirectory();

        // Parent taken from the raw path string; the DocumentFile branch uses it to build the
        // reported new path.
        final String parentPath = new File(filePath).getParent();
        final String originalName = fileItem.getName();
        // For "report.pdf" the base name is "report" and the extension is "pdf". Folders keep
        // their whole name and get an empty extension.
        final String originalNameNoExt = isDirectory ? originalName : FilenameUtils.removeExtension(originalName);
        final String extension = isDirectory ? "" : FilenameUtils.getExtension(originalName);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDroidFilesAlertDialogStyle);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.layout_rename, null);

        checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox);
        // Folders never show the checkbox and keep it unchecked, so every extension rule below
        // applies only to files.
        checkBox.setVisibility(isDirectory ? android.view.View.GONE : android.view.View.VISIBLE);

        if (isDirectory) { //hide checkbox
            checkBox.setChecked(false);
            checkBox.setVisibility(android.view.View.GONE);
        } else { //files has extension

            // The checkbox toggles whether the field includes the extension; the OK handler reads
            // the same flag to decide whether to append it.
            checkBox.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    String name = nameEdit.getText().toString();
                    if (((CheckBox) view).isChecked()) {
                        if (!TextUtils.isEmpty(extension)) {
                            // Checking turns "report" into "report.pdf" when the extension is not
                            // empty.
                            nameEdit.setText(name + "." + extension);
                        }
                    } else {
                        if (name.endsWith("." + extension)) {
                            // Unchecking strips only the last ".pdf", so "a.pdf.pdf" becomes
                            // "a.pdf"; a name without that ending is left as is.
                            nameEdit.setText(name.substring(0, name.lastIndexOf("." + extension)));
                        }
                    }
                }
            });
        }

        nameWrapper = (TextInputLayout) dialogView.findViewById(R.id.folder_rename_wrapper);
        nameEdit = (EditText) dialogView.findViewById(R.id.folder_rename);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error left by a rejected OK press.
                nameWrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //default file name string
        nameEdit.setText(originalNameNoExt);

        //change hint, based on either file or folder
        String resType = isDirectory ? getString(R.string.folder) : getString(R.string.file);
        String hintFormat = getString(R.string.dialog_new_file_edit_hint);
        nameWrapper.setHint(String.format(hintFormat, resType));

        //default selection: all for folder, name part only for file
        if (isDirectory) { nameEdit.setSelectAllOnFocus(true); }
        else {
            // Selects only the base name, so typing replaces "report" but keeps ".pdf" out of the
            // field. When the base name is empty, no selection is set.
            int len1 = originalNameNoExt.length();
            if (len1 >= 1) { nameEdit.setSelection(0, len1); }
            else if (len1 < 0) { nameEdit.setSelectAllOnFocus(true); }
        }

        dialogBuilder.setTitle(R.string.action_rename)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null) // override onClick Event later
                .setNegativeButton(android.R.string.cancel, null); // override onClick Event later


        final AlertDialog dialog =  dialogBuilder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // setCancelable is not turned off, so the back key still closes the dialog, and that path
        // makes no onRenamed call.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {

                // Replacing the button's click listener after the dialog shows stops it from
                // auto-dismissing, so validation errors can keep it open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // If the item vanished while the dialog was open, the dialog closes with a
                        // toast and the listener is not called.
                        if (!fileItem.exists()) {
                            dialog.dismiss();
                            Toast.makeText(getActivity(),
                                    String.format(getString(R.string.file_not_exist), getString(R.string.file_detail_file)),Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String newFileName = nameEdit.getText().toString().trim();
                        if (newFileName.equals("")) {
                            String error = String.format(getString(R.string.new_file_name_error_empty), isDirectory ? getString(R.string.folder) : getString(R.string.file));
                            nameWrapper.setError(error);
                        } else if ((!checkBox.isChecked() && newFileName.toLowerCase(Locale.ENGLISH).equals(originalNameNoExt.toLowerCase(Locale.ENGLISH)))
                                || (checkBox.isChecked() && newFileName.toLowerCase(Locale.ENGLISH).equals(originalName.toLowerCase(Locale.ENGLISH)))) {
                            // The comparison ignores case in English rules. With the box
                            // unchecked, "REPORT" for "report.pdf" is rejected as the same name.
                            String error = String.format(getString(R.string.new_file_name_error_same), isDirectory ? getString(R.string.folder) : getString(R.string.file));
                            nameWrapper.setError(error);
                        } else if (listener != null) {
                            // The extension is appended only for a file with the box unchecked and
                            // a non-empty extension. Typing "summary" for "report.pdf" checks
                            // "summary.pdf"; with the box checked, the text is checked as typed.
                            if (listener.isNameAvailable(isDirectory || checkBox.isChecked() || TextUtils.isEmpty(extension)
                                    ? newFileName : newFileName + "." + extension)) {
                                File newFile;
                                if (isDirectory || checkBox.isChecked() || TextUtils.isEmpty(extension)) {
                                    // The target is built from the FileItem's parent path, so a
                                    // rename never moves the item to another folder.
                                    newFile = new File(fileItem.getParentPath(), newFileName);
                                } else {
                                    newFile = new File(fileItem.getParentPath(), newFileName + "." + extension);
                                }


                                if(documentFile==null) {
                                    Log.e("test","normal file rename");
                                    File oldFile = new File(filePath);
                                    // renameTo returns false on failure, and the listener then
                                    // gets a null new path but still gets the old path.
                                    boolean isSuccess = oldFile.renameTo(newFile);
                                    listener.onRenamed(isSuccess ? newFile.getPath() : null, fileItem.path, isDirectory,null);

                                }
                                else
                                {
                                    Log.e("test","documentfile rename");
                                    // Only newFile's final name goes to StorageHelper; the
                                    // document is renamed in place.
                                    DocumentFile file = StorageHelper.getInstance(getContext().getApplicationContext()).
                                            renameDocumentFile((AppCompatActivity) getActivity(),documentFile,newFile.getName());
                                    // The reported path joins the parent path and the returned
                                    // file's name. A null or non-existing result is reported as
                                    // null. The listener receives the original DocumentFile field,
                                    // not the returned one.
                                    listener.onRenamed((file==null|| !file.exists())? null:parentPath+"/"+file.getName()
                                            , fileItem.path, isDirectory,documentFile);

                                }


                                // Closes after any rename attempt; the error branches leave the
                                // dialog open.
                                dialog.dismiss();
                            } else {
                                String error = String.format(getString(R.string.new_file_name_error_exist), isDirectory ? getString(R.string.folder) : getString(R.string.file));
                                nameWrapper.setError(error);
                            }
                        }
                    }
                });

                //cancel
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // Cancel reports through onRenamed with a null path and a null old path,
                        // then closes the dialog.
                        listener.onRenamed(null, null, isDirectory,null);
                        dialog.dismiss();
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
     * Callbacks the target fragment must provide. onRenamed receives the new path, or null, and
     * the old path, which is also null on Cancel.
     */
    public interface RenameListener {
        boolean isNameAvailable(String name);
        void onRenamed(String path, String oldPath, boolean isDirectory,DocumentFile documentFile);
    }
}
