/*
 * Swaps a ViewPager's internal scroller, by reflection, for a SlowScroller so page-change
 * animations can be stretched in time. Both constructors install it right after the superclass is
 * built. If reflection fails, scroller stays null and every speed change below does nothing, so
 * normal ViewPager timing is kept. A factor set by any call stays in effect for all later scrolls
 * until another call changes it.
 */
package com.gn.droidoptimizer.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class SlowPager extends ViewPager {

    private SlowScroller scroller = null;

    public SlowPager(Context context) {
        super(context);
        initScroller();
    }

    public SlowPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Replaces ViewPager's private scroller with one whose scroll duration can be stretched.
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class
                    .getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // Reuses ViewPager's own static interpolator, so only the duration differs and the
            // easing curve stays the same.
            scroller = new SlowScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
            Log.w("SlowPager", "Could not replace the pager scroller", e);
        }
    }

    public void setSlowMode(boolean on) {
        if (scroller != null) {
            // 4.0 makes each scroll four times as long; e.g. a 300 ms scroll takes 1200 ms.
            scroller.setScaleFactor(on ? 4.0 : 1.0);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (scroller != null) {
            scroller.setScaleFactor(1.0);
        }
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (scroller != null) {
            // Forces the slow factor whatever smoothScroll is.
            scroller.setScaleFactor(4.0);
        }
        super.setCurrentItem(item, smoothScroll);
    }

}
