// Stand-in for MPAndroidChart 3.0.0-beta1 (not served by any registry reachable here): only the
// members the junk cleaner and the data monitor call. It keeps the data it is given.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private int[] colors = {Color.GRAY};

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setStackLabels(String[] labels) {
    }

    public void setValueTypeface(Typeface typeface) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    @Override
    public int getEntryCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
