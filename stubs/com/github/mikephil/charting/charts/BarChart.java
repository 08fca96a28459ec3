// Stand-in for MPAndroidChart 3.0.0-beta1 (not served by any registry reachable here): only the
// members the junk cleaner and the data monitor call. It keeps the data it is given and draws
// each data set's entries as plain bars scaled to the largest value: colour i for bar i, or for
// segment i of a stacked bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public class BarChart extends BarLineChartBase<BarData> {
    private final Paint paint = new Paint();
    private final RectF bar = new RectF();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitBars(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    /** The x span of the first data set, widened by one bar width (as fitted bars are). */
    @Override
    public float getXRange() {
        if (data == null || data.getDataSetCount() == 0 || data.getDataSetByIndex(0).getEntryCount() == 0) {
            return 0;
        }
        IBarDataSet set = data.getDataSetByIndex(0);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            min = Math.min(min, set.getEntryForIndex(i).getX());
            max = Math.max(max, set.getEntryForIndex(i).getX());
        }
        return max - min + data.getBarWidth();
    }

    private float maxY() {
        float max = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        return max;
    }

    public void getBarBounds(BarEntry e, RectF outputRect) {
        float slot = getWidth() / Math.max(1f, getXRange());
        float max = maxY();
        float top = max <= 0 ? getHeight() : getHeight() * (1 - e.getY() / max);
        outputRect.set(slot * (e.getX() + (1 - data.getBarWidth()) / 2), top,
                slot * (e.getX() + (1 + data.getBarWidth()) / 2), getHeight());
    }

    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        getBarBounds((BarEntry) e, bar);
        return new MPPointF(bar.centerX(), bar.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                getBarBounds(e, bar);
                if (e.getYVals() == null) {
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(bar, paint);
                    continue;
                }
                float bottom = bar.bottom, scale = e.getY() <= 0 ? 0 : bar.height() / e.getY();
                for (int k = 0; k < e.getYVals().length; k++) {
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(bar.left, bottom - e.getYVals()[k] * scale, bar.right, bottom, paint);
                    bottom -= e.getYVals()[k] * scale;
                }
            }
        }
    }
}
