/*
 * Shows a confirmation dialog before deleting a file selection and reports the user's choice to
 * the fragment set as its target. The selection is held in a field, and the count shown in the
 * message travels in the arguments Bundle. onCreate casts the target fragment to the listener.
 * onCreateDialog builds a non-cancelable AlertDialog and wires its buttons once it is shown. Each
 * button calls the listener and then dismisses the dialog.
 */
package com.gn.codebase.droidfiles.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.model.FileItem;

public class DeleteWarningDialog extends DialogFragment {
    private DeleteConfirmListener listener;
    private SparseArray<FileItem> selectedFiles;
    
    /**
     * Stores the selection that is later handed unchanged to onConfirmDelete.
     */
    @SuppressLint("ValidFragment")
    public DeleteWarningDialog(SparseArray<FileItem> selectedFiles) {
    	this.selectedFiles = selectedFiles;
    }
    
	public DeleteWarningDialog() { }
	
	/**
	 * The caller supplies fileCount separately; it is not derived from selectedFiles, and
	 * onCreateDialog reads it back from EXTRA_SELECTED_FILE_COUNT for the message text.
	 */
	static DeleteWarningDialog newInstance(int fileCount, SparseArray<FileItem> selectedFiles) {
		DeleteWarningDialog f = new DeleteWarningDialog(selectedFiles);

        Bundle args = new Bundle();
        args.putInt("EXTRA_SELECTED_FILE_COUNT", fileCount);
        f.setArguments(args);

        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// With no target fragment, getTargetFragment returns null and the cast succeeds, so
			// listener stays null and neither button handler dismisses the dialog.
			listener = (DeleteConfirmListener)getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling fragment must implement DeleteConfirmListener interface");
        }
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Bundle bundle = getArguments();
    	int fileCount = bundle.getInt("EXTRA_SELECTED_FILE_COUNT"); 
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), FileResources.style.AppCompatDroidFilesAlertDialogStyle);
    	// The count and the singular or plural word are concatenated into one string for the
    	// format placeholder: a count of 1 uses dialog_delete_file_item, and 3 gives "3" followed
    	// by dialog_delete_file_items.
    	builder.setTitle(FileResources.string.action_delete)
    	.setMessage(String.format(getString(FileResources.string.dialog_delete_file_message), 
    			fileCount + ((fileCount == 1)? getString(FileResources.string.dialog_delete_file_item) : getString(FileResources.string.dialog_delete_file_items))))
    	.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(android.R.string.cancel, null);
    	
    	final AlertDialog alertDialog = builder.create();
    	alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    	// Back presses and outside taps do not close the dialog, so the two buttons are the only
    	// way out.
    	alertDialog.setCancelable(false);
    	alertDialog.setCanceledOnTouchOutside(false);
    	// Button listeners are set after showing so the dialog only closes once a listener exists
    	alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
    	    @Override
    	    public void onShow(DialogInterface dialog) {
    	        // Setting a View.OnClickListener directly on the button replaces the dialog's own
    	        // click handling, which would otherwise dismiss it automatically; dismissal now
    	        // happens only inside these handlers.
    	        Button confirmBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    	        confirmBtn.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick(View view) {
    	                if (listener != null) {
                    		listener.onConfirmDelete(selectedFiles);
                    		alertDialog.dismiss();
                    	}
    	            }
    	        });

    	        Button cancelBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    	        cancelBtn.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick(View view) {
    	                if (listener != null) {
                    		listener.onCancelDelete();
                    		alertDialog.dismiss();
                    	}
    	            }
    	        });
    	    }
    	});
    	return alertDialog;
    }
    
    @Override 
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    }
    
    /**
     * Implemented by the target fragment; onConfirmDelete receives the same SparseArray passed to
     * the constructor.
     */
    public interface DeleteConfirmListener {
    	void onConfirmDelete(SparseArray<FileItem> selectedFiles);
    	void onCancelDelete();
    }
}
