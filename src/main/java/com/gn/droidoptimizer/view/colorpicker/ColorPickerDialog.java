/*
 * Hosts a ColorPickerPalette inside an alert dialog and reports the chosen color to the activity
 * it is attached to. newInstance stores the column count in the fragment arguments but hands the
 * colors and selection straight to setColors. Those reach a recreated dialog only through
 * onSaveInstanceState and onCreate. onCreateDialog builds the palette with this dialog as its
 * listener, so swatch taps land in onColorSelected, which only moves the checkmark. The OK button
 * passes the pending selectedColor on to the host, and Cancel drops it.
 */
package com.gn.droidoptimizer.view.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.theme.ThemeHelper;

/**
 * ColorPickerDialog displays a popup dialog that allows the user to pick a color.
 */
public class ColorPickerDialog extends DialogFragment implements
        ColorSelectListener {

    protected int[] colors = null;
    protected int selectedColor;
    protected int columns;

    protected ColorSelectListener listener;
    private ColorPickerPalette palette;

    public ColorPickerDialog() {
    }

    /**
     * Create a new instance of colour picker dialog
     *
     * @param colors        int[] of colors to be used as swatches
     * @param selectedColor int for color of swatch to check
     * @param columns       int for number of columns
     * @return ColorPickerDialog
     */
    public static ColorPickerDialog newInstance(int[] colors, int selectedColor, int columns) {
        ColorPickerDialog dialog = new ColorPickerDialog();

        Bundle args = new Bundle();
        args.putInt("columns", columns);
        dialog.setArguments(args);
        // The palette does not exist yet here, so refreshPalette does nothing; onCreateDialog
        // draws the colors later.
        dialog.setColors(colors, selectedColor);

        return dialog;
    }

    /**
     * Update the palette view to represent the new list of colors and selected color.
     */
    private void refreshPalette() {
        if (palette != null && colors != null) {
            palette.populate(colors, selectedColor);
        }
    }

    public void setColors(int[] colors, int selectedColor) {
        // Arrays are compared by reference: a new array with equal contents still counts as a
        // change and redraws.
        if (this.colors != colors || this.selectedColor != selectedColor) {
            this.colors = colors;
            this.selectedColor = selectedColor;
            refreshPalette();
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Swatch taps arrive here from the palette, not from the host; palette is non-null because
        // swatches exist only after onCreateDialog.
        if (color != selectedColor) {
            selectedColor = color;
            palette.setSelectedColor(selectedColor);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws unless the host implements ColorSelectListener, since the OK button reports
        // through it.
        if (!(activity instanceof ColorSelectListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        listener = (ColorSelectListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columns = getArguments().getInt("columns");
        }
        if (savedInstanceState != null) {
            colors = savedInstanceState.getIntArray("colors");
            // selectedColor was saved as a boxed Integer, so the cast unboxes it.
            selectedColor = (Integer) savedInstanceState.getSerializable("selected_color");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.color_picker_dialog, null);
        palette = (ColorPickerPalette) view.findViewById(R.id.color_picker);
        // init must run before refreshPalette because populate uses the column count and swatch
        // size it sets.
        palette.init(columns, this);

        if (colors != null) {
            refreshPalette();
        }

        return new AlertDialog.Builder(activity, ThemeHelper.getDialogTheme(getActivity()))
                .setTitle(R.string.color_picker_default_title).setView(view)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (listener != null) {
                                    listener.onColorSelected(selectedColor);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that an OK click after detach does not call into the detached activity.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Colors are not in the arguments bundle, so saving them here is what lets a recreated
        // dialog redraw its swatches.
        outState.putIntArray("colors", colors);
        outState.putSerializable("selected_color", selectedColor);
    }
}
