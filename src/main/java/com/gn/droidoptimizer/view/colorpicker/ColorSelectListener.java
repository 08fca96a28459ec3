/*
 * Carries a picked color: swatches notify the dialog, and the dialog notifies its host.
 */
package com.gn.droidoptimizer.view.colorpicker;

public interface ColorSelectListener {
    void onColorSelected(int color);
}
