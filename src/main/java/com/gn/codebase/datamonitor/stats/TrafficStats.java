/*
 * Holds one app's traffic counters on top of DailyUsage, split into received and sent bytes for
 * mobile, Wi-Fi, roaming and background use. Helpers zero, sum, copy and test those counters.
 */
package com.gn.codebase.datamonitor.stats;

public class TrafficStats extends DailyUsage {
    public String packageName;
    public String label;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long wifiRxBytes;
    public long wifiTxBytes;
    public long roamingRxBytes;
    public long roamingTxBytes;
    public long backgroundRxBytes;
    public long backgroundTxBytes;
    public int sourceType;

    @Override
    public void reset(){
        super.reset();
        mobileRxBytes = 0;
        mobileTxBytes = 0;
        wifiRxBytes = 0;
        wifiTxBytes = 0;
        roamingRxBytes = 0;
        roamingTxBytes = 0;
        backgroundRxBytes = 0;
        backgroundTxBytes = 0;
        sourceType = 0;
    }

    /**
     * Adds the eight byte counters field by field. A null argument leaves this object unchanged,
     * and sourceType, packageName and label are not merged.
     */
    public void addFrom(TrafficStats s) {
        if(s != null) {
            wifiRxBytes = wifiRxBytes + s.wifiRxBytes;
            wifiTxBytes = wifiTxBytes + s.wifiTxBytes;
            mobileRxBytes = mobileRxBytes + s.mobileRxBytes;
            mobileTxBytes = mobileTxBytes + s.mobileTxBytes;
            backgroundRxBytes = backgroundRxBytes + s.backgroundRxBytes;
            backgroundTxBytes = backgroundTxBytes + s.backgroundTxBytes;
            roamingRxBytes = roamingRxBytes + s.roamingRxBytes;
            roamingTxBytes = roamingTxBytes + s.roamingTxBytes;
        }
    }

    /**
     * Overwrites only the eight byte counters, the same set that addFrom sums.
     */
    public void copyFrom(TrafficStats s) {
        if(s != null) {
            wifiRxBytes = s.wifiRxBytes;
            wifiTxBytes = s.wifiTxBytes;
            mobileRxBytes = s.mobileRxBytes;
            mobileTxBytes = s.mobileTxBytes;
            backgroundRxBytes = s.backgroundRxBytes;
            backgroundTxBytes = s.backgroundTxBytes;
            roamingRxBytes = s.roamingRxBytes;
            roamingTxBytes = s.roamingTxBytes;
        }
    }

    /**
     * True if any counter is above zero, so stats that are all zero count as having no traffic.
     */
    public boolean hasTraffic(){
        return wifiRxBytes>0 || wifiTxBytes>0 || backgroundRxBytes>0 || backgroundTxBytes >0 || mobileRxBytes>0 || mobileTxBytes>0 || roamingRxBytes>0 || roamingTxBytes>0;
    }
}
