/*
 * Labels a bar chart's x axis by inferring the period from the chart's visible x range. A range of
 * 24 means the hours of a day, 7 means the days of a week, and more than 27 means the days of the
 * current month; any other range gets blank labels.
 */
package com.gn.codebase.datamonitor.format;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.Calendar;

public class ChartAxisFormatter implements AxisValueFormatter {
    protected static final String[] HOUR_LABELS = new String[]{
            "12AM", "", "", "3AM", "", "", "6AM", "", "", "9AM", "", "", "12PM", "", "", "3PM", "", "", "6PM", "", "", "9PM", "", ""
    };
    protected static final String[] WEEKDAY_LABELS = new String[]{
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };
    protected static final String[] MONTH_LABELS = new String[]{
            " Jan", " Feb", " Mar", " Apr", " May", " Jun", " Jul", " Aug", " Sep", " Oct", " Nov", " Dec"
    };
    private String monthLabel;
    private BarLineChartBase<?> chart;

    public ChartAxisFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int v = (int)value;
        int i = Math.round(chart.getXRange());
        if(i ==24){
            // Indexes past the end of the array get an empty label, and only every third hour
            // carries text.
            return v >= HOUR_LABELS.length?"":HOUR_LABELS[v];
        }else if(i==7){
            return v >= WEEKDAY_LABELS.length?"":WEEKDAY_LABELS[v];
        }else if(i>27){
            // The month name is captured when index 0 is formatted and reused for the later
            // indices. With a 30-value range in March, index 4 becomes "5 Mar"; the space comes
            // from MONTH_LABELS.
            if(v==0) monthLabel = MONTH_LABELS[Calendar.getInstance().get(Calendar.MONTH)];
            v++;
            return v + monthLabel;
        }
        // Any other range, such as 12 or 25, gets no labels.
        return "";
    }
}
