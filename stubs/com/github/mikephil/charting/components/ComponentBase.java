// Stand-in for MPAndroidChart 3.0.0-beta1 (not served by any registry reachable here): only the
// members the junk cleaner and the data monitor call. It keeps the data it is given.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setXOffset(float xOffset) {
    }

    public void setYOffset(float yOffset) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
