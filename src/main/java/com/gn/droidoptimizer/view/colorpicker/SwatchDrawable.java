/*
 * ColorSwatch wraps its swatch image in this drawable, and the tint is reapplied on every state
 * change.
 */
package com.gn.droidoptimizer.view.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Stateful layer drawable that tints its layers with the swatch color,
 * updating the tint when pressed or focused.
 */
public class SwatchDrawable extends LayerDrawable {

    private int baseColor;

    public SwatchDrawable(Drawable[] drawables, int baseColor) {
        super(drawables);
        this.baseColor = baseColor;
    }

    private int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value: a color with value 1.0 ends at 0.8, with hue and saturation
        // unchanged.
        hsv[2] *= 0.8f;

        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view deliver its state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressedOrFocused = false;

        for (int state : states) {
            if (state == android.R.attr.state_pressed
                    || state == android.R.attr.state_focused) {
                pressedOrFocused = true;
                break;
            }
        }

        if (pressedOrFocused) {
            // SRC_ATOP paints the color only over the layer's opaque pixels, keeping the swatch's
            // shape.
            super.setColorFilter(darken(baseColor), PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
        }
        return super.onStateChange(states);
    }
}
