/*
 * Scroller whose startScroll multiplies the requested duration by a settable factor that starts at
 * 1.0; e.g. 250 ms at factor 4.0 becomes 1000 ms, with the product truncated to int.
 */
package com.gn.droidoptimizer.view.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SlowScroller extends Scroller {

    private double scaleFactor;

    public SlowScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        scaleFactor = 1.0;
    }

    public void setScaleFactor(double factor) {
        scaleFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
            int duration) {
        super.startScroll(startX, startY, dx, dy,
                (int) (duration * scaleFactor));
    }

}
