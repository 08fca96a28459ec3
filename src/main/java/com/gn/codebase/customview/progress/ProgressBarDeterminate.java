package com.gn.codebase.customview.progress;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A flat bar from 0 to 100: the filled part in the enabled colour over a pale track of it.
 */
public class ProgressBarDeterminate extends ProgressLayout {
    private final int max = 100;
    private final View progressView;

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabledColor = Color.parseColor("#1E88E5");
        progressView = new View(context);
        progressView.setBackgroundColor(enabledColor);
        // The fill spans the bar and is scaled from its left edge.
        progressView.setPivotX(0);
        progressView.setScaleX(0);
        addView(progressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The track is the bar colour at 30% alpha.
        setBackgroundColor((enabledColor & 0x00FFFFFF) | 0x4D000000);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        progressView.setScaleX(Math.max(0, Math.min(max, progress)) / (float) max);
    }
}
