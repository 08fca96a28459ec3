/*
 * Progress bar that paints a white text label over itself, 20 px from the left and centred
 * vertically. The baseline is computed once, by whichever of setText or onDraw first runs with
 * text set and a non-zero height. That baseline is then reused for every later text.
 */
package com.gn.codebase.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgress extends ProgressBar {
    private String text;
    private Paint paint;
    private int textY;

    public TextProgress(Context ctx) {
        super(ctx);
        initPaint();
    }

    public TextProgress(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initPaint();
    }

    public TextProgress(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Text size is half the minimum height as read at construction.
        paint.setTextSize(getMinimumHeight() / 2);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false tells the framework it may apply alpha without an offscreen layer.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            // Covers text that was set before layout, when setText had no height to measure with.
            if (textY == 0 && getHeight() > 0) {
                Rect r = new Rect();
                paint.getTextBounds(text, 0, text.length(), r);
                textY = getHeight() / 2 - r.centerY();
            }
            // Reuses the first baseline, so later text with different bounds is not recentred.
            canvas.drawText(text, 20, textY, paint);
        }
    }

    public void setText(String text) {
        this.text = text;
        // The baseline is computed once, from the text and height when the view has a height. Height 40
        // with bounds centreY -7 gives textY 27.
        if (textY == 0 && getHeight() > 0) {
            Rect r = new Rect();
            paint.getTextBounds(text, 0, text.length(), r);
            textY = getHeight() / 2 - r.centerY();
        }

        invalidate();
    }
}
