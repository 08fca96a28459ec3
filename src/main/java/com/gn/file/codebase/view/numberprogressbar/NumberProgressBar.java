/*
 * Draws a thin horizontal bar with a percentage label that moves along it. setMax and setProgress
 * store a value and invalidate, onMeasure sizes the height to the label text, and onDraw computes
 * the percentage and lays out the reached segment, the label and the unreached segment from left
 * to right. Colors and sizes are fixed in the constructor, not read from XML attributes.
 */
package com.gn.file.codebase.view.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with its percentage written where the reached part ends: the reached part on
 * the left, then the number, then the rest of the track.
 */
public class NumberProgressBar extends View {
    /**
     * Defaults to 100, so with only setProgress called the progress reads directly as a percent.
     */
    private int max = 100;
    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness and the gap on each side of the label, in pixels: 2dp and 4dp converted with
     * the screen density at construction.
     */
    private final float barHeight;
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 4 * density;
        reachedPaint.setColor(0xFFFF3D00);
        unreachedPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(0xFFFF3D00);
        // 12sp through scaledDensity, so the label follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Progress above the maximum shows as full.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The label is taller than the bar, so the text's line height plus vertical padding
        // decides the height; resolveSize lets an exact or smaller parent size win.
        int height = (int) Math.ceil(textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero maximum (a reset bar) shows 0%.
        int percent = max > 0 ? Math.min(100, (int) (progress * 100L / max)) : 0;
        // The percent above uses a long product so progress times 100 cannot overflow int:
        // progress 30 of max 120 gives 3000 / 120 = 25, written "25%".
        String text = percent + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // Track length left for the bar once padding, the label and both gaps are taken off, so
        // the label still fits at 100%.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textOffset;
        float centerY = getHeight() / 2f;
        // Example: with a track width of 200 and 40 percent, the reached part ends 80 pixels right
        // of the left padding.
        float reachedEnd = left + width * percent / 100f;

        // At 0% the reached segment has no length and is skipped.
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Shifting by half of descent plus ascent centres the text's glyph box vertically on the
        // bar.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // The rest of the track is drawn only when room remains after the label.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, getWidth() - getPaddingRight(),
                    centerY + barHeight / 2, unreachedPaint);
        }
    }
}
