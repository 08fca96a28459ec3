/*
 * A RelativeLayout whose background follows its enabled state and which keeps redrawing while an
 * animation runs. onAnimationStart and onAnimationEnd set the animating flag that onDraw reads to
 * request another frame, and setEnabled swaps the background between enabledColor and
 * disabledColor.
 */
package com.gn.codebase.customview.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProgressLayout extends RelativeLayout {
    final int disabledColor = Color.parseColor("#E2E2E2");
    int enabledColor;

    public boolean highlighted = false;
    /**
     * Set only by the animation start and end callbacks below.
     */
    boolean animating = false;


    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // keep redrawing while an animation is running
        if(animating)
            invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled)
            setBackgroundColor(enabledColor);
        else
            setBackgroundColor(disabledColor);

        invalidate();
    }
}
