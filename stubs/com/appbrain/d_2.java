// Stand-in for the offer-wall SDK (not served by any registry reachable here) that PromotionAdapter
// calls as d_2.a().a(activity, button): it hands out an offer wall that shows nothing.
package com.appbrain;

public final class d_2 {
    private d_2() {
    }

    public static c_2 a() {
        return new c_2();
    }
}
