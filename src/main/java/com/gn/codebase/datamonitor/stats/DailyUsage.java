package com.gn.codebase.datamonitor.stats;

/**
 * Usage summed for one stored hour: mobile and Wi-Fi byte totals, with the hour's timestamp and
 * the time zone offset it was recorded in.
 */
public class DailyUsage {
    public long timestamp;
    public long timeZoneOffset;
    public long mobileTotal;
    public long wifiTotal;

    public void reset() {
        timestamp = 0;
        timeZoneOffset = 0;
        mobileTotal = 0;
        wifiTotal = 0;
    }
}
