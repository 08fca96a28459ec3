/*
 * Lays out color swatches in a table, a fixed number per row, and tracks the single checked
 * swatch. init must be called before populate, because populate relies on the column count, swatch
 * size, margin and listener it sets. Each swatch forwards taps to that listener. Rows alternate
 * direction, and the last partial row is padded with empty spacers. setSelectedColor later moves
 * the checkmark by searching the built rows.
 */
package com.gn.droidoptimizer.view.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.gn.droidoptimizer.R;

/**
 * ColorPickerPalette is a TableLayout specifically for displaying the color choices
 * available in the color picker dialog.
 */
public class ColorPickerPalette extends TableLayout {

    public ColorSelectListener listener;

    private int swatchSize;
    private int columns;
    private int swatchMargin;
    private ColorSwatch selectedSwatch;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TableRow createRow() {
        TableRow row = new TableRow(getContext());
        ViewGroup.LayoutParams params
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);

        return row;
    }

    private ColorSwatch createSwatch(int color, boolean isChecked) {
        ColorSwatch view = new ColorSwatch(getContext(), color, listener);

        if (isChecked) {
            selectedSwatch = view;
            selectedSwatch.setChecked(true);
        }

        // The margins take care of the space between the swatches.
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        // Horizontal margins are twice the vertical ones; spacers use the same size and margins,
        // so padded rows stay aligned with full ones.
        params.setMargins(swatchMargin * 2, swatchMargin,
                swatchMargin * 2, swatchMargin);
        view.setLayoutParams(params);

        return view;
    }

    private void addSwatchToRow(TableRow row, View child, int row_index) {
        // Even rows append and odd rows insert at the front, so odd rows read right to left. With
        // 3 columns and colors a to e, row 0 is a b c and row 1 becomes spacer e d.
        if (row_index % 2 == 0) {
            row.addView(child);
        } else {
            row.addView(child, 0);
        }
    }

    private ImageView createSpacer() {
        ImageView spacer = new ImageView(getContext());
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin * 2, swatchMargin,
                swatchMargin * 2, swatchMargin);
        spacer.setLayoutParams(params);

        return spacer;
    }

    public void setSelectedColor(int color) {
        // selectedSwatch is null when populate found no swatch matching the selected color.
        if (selectedSwatch != null) {
            selectedSwatch.setChecked(false);
        }
        // Scans every row in child order, skipping spacers, and checks the first swatch whose
        // color matches; if none matches, nothing is left checked.
        int tableElements = getChildCount();
        for (int i = 0; i < tableElements; i++) {
            TableRow row = (TableRow) getChildAt(i);
            int rowElements = row.getChildCount();
            for (int j = 0; j < rowElements; j++) {
                if (!(row.getChildAt(j) instanceof ColorSwatch)) {
                    continue;
                }
                ColorSwatch swatch = (ColorSwatch) row.getChildAt(j);
                if (color == swatch.getColor()) {
                    selectedSwatch = swatch;
                    selectedSwatch.setChecked(true);
                    return;
                }
            }
        }
    }

    public void init(int columns, ColorSelectListener listener) {
        this.columns = columns;
        Resources res = getResources();
        swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_large);
        swatchMargin = res.getDimensionPixelSize(R.dimen.margin_standard_small);
        this.listener = listener;
    }

    /**
     * Populates the palette with colors options.
     */
    public void populate(int[] colors, int selectedColor) {
        if (colors == null) {
            return;
        }

        TableRow row = createRow();
        int itemInRow = 0;
        int rowElement = 0;

        for (int color : colors) {
            itemInRow++;
            // If the selected color appears more than once, each copy is checked and
            // selectedSwatch ends on the last one created.
            boolean colorIsSelected = selectedColor == color;
            ColorSwatch colorSwatch = createSwatch(color, colorIsSelected);
            addSwatchToRow(row, colorSwatch, rowElement);
            // Assumes columns is at least 1. When a row is full it is added and a fresh one
            // started, and rowElement counts finished rows for the direction choice.
            if (itemInRow == columns) {
                addView(row);
                row = createRow();
                rowElement++;
                itemInRow = 0;
            }

        }
        // Pads a partial last row with spacers up to the column count: 5 colors in 3 columns leave
        // itemInRow at 2, so one spacer is added.
        if (itemInRow > 0) {
            while (itemInRow != columns) {
                ImageView spacer = createSpacer();
                addSwatchToRow(row, spacer, rowElement);
                itemInRow++;
            }
            addView(row);
        }
    }
}
