// Stand-in for Google Mobile Ads (not served by any registry reachable here): only the members this
// app calls. It never serves an ad.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
