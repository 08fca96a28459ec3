/*
 * Lets the user pick a sort key and a direction with two radio groups, and passes the choice to
 * the target fragment's SortListener when OK is pressed. The current choice arrives in the
 * arguments Bundle as an int and a boolean, is read in onCreate, and is mapped to radio button ids
 * in onCreateDialog. On OK the checked ids are mapped back to the same codes: 0 name, 1 type, 2
 * size, 3 date. Cancel closes the dialog without a callback.
 */
package com.gn.codebase.droidfiles.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.gn.codebase.droidfiles.R;

public class SortDialog extends DialogFragment {
    /**
     * Set in onAttach and cleared in onDetach; the OK handler reads it in between.
     */
    private SortListener listener;
    private RadioGroup typeGroup;
    private RadioGroup orderGroup;

    /**
     * Initial selection from the arguments; used only to pre-check the radio groups.
     */
    private int sortType;
    private boolean sortAscending;


    /**
     * Maps the checked button back to a code. Any id other than name, type or size yields 3,
     * including the date button and -1 when nothing is checked.
     */
    private int getSelectedSortType() {
        int res = typeGroup.getCheckedRadioButtonId();
        if (res == R.id.sort_by_name) return 0;
        if (res == R.id.sort_by_type) return 1;
        if (res == R.id.sort_by_size) return 2;
        return 3;
    }

    /**
     * Inverse of getSelectedSortType; any code outside 0 to 2 checks the date button, so a code of
     * 7 shows "date".
     */
    private int getSortNameRes(int type) {
        if (type == 0) return R.id.sort_by_name;
        if (type == 1) return R.id.sort_by_type;
        if (type == 2) return R.id.sort_by_size;
        return R.id.sort_by_date;
    }

    private int getSortOrderRes(boolean ascending) {
        return ascending ? R.id.sort_by_ascending : R.id.sort_by_descending;
    }

    /**
     * Any checked id other than the ascending button, including none, counts as descending.
     */
    private boolean isAscendingSelected() {
        return orderGroup.getCheckedRadioButtonId() == R.id.sort_by_ascending;
    }

    /**
     * A round trip keeps the values: newInstance(2, true) pre-checks size and ascending, and an
     * unchanged OK reports (2, true).
     */
    static SortDialog newInstance(int type, boolean ascending) {
        SortDialog dialog = new SortDialog();

        Bundle args = new Bundle();
        args.putInt("EXTRA_SORT_TYPE", type);
        args.putBoolean("EXTRA_SORT_ORDER", ascending);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A wrong-typed target fragment fails at attach time; no target at all leaves the
            // listener null.
            listener = (SortListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement RenameListener interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as 0 and false, which pre-selects name and descending.
        sortType = getArguments().getInt("EXTRA_SORT_TYPE");
        sortAscending = getArguments().getBoolean("EXTRA_SORT_ORDER");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDroidFilesAlertDialogStyle);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        View dialogView = layoutInflater.inflate(R.layout.layout_sort, null);
        typeGroup = (RadioGroup) dialogView.findViewById(R.id.sort_type_group);
        orderGroup = (RadioGroup) dialogView.findViewById(R.id.sort_order_group);
        typeGroup.check(getSortNameRes(sortType));
        orderGroup.check(getSortOrderRes(sortAscending));

        builder.setTitle(R.string.sort_title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSortChanged(getSelectedSortType(), isAscendingSelected());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Only OK or Cancel can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener at detach stops the dialog from holding on to the target fragment
        // afterwards.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface SortListener {
        void onSortChanged(int type, boolean ascending);
    }
}
