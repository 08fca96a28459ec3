/*
 * Turns byte counts on a chart axis into short whole-number labels with a B, KB, MB or GB suffix,
 * and leaves zero unlabelled.
 */
package com.gn.codebase.datamonitor.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.text.DecimalFormat;

public class ByteAxisFormatter implements AxisValueFormatter {
    /**
     * The "#" pattern drops the decimals, so 3000 bytes is 2.93 KB and shows as "3 KB".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#");
    public ByteAxisFormatter() {}

    public String formatBytes(long value){
        String bytes = "";
        // The thresholds are powers of 1024: below 1024 is plain bytes, below 1048576 is KB, below
        // 1073741824 is MB, and anything larger is GB. Negative values fall into this first
        // branch.
        if (value < 1024){
            bytes = value +" B";
        }else if(value>1023 && value<1048576){
            bytes = decimalFormat.format(value/1024f)+" KB";
        }else if(value>1048575 && value<1073741824){
            bytes = decimalFormat.format(value/1048576f)+" MB";
        }else if(value>1073741823){
            bytes = decimalFormat.format(value/1073741824f)+" GB";
        }
        return bytes;
    }

    @Override
    public int getDecimalDigits() {
        return 1;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The zero gridline gets an empty label instead of "0 B".
        if(value==0) {
            return "";
        }else{
            return formatBytes((long) value);
        }
    }
}
