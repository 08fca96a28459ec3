/*
 * Draws a gray pill behind its text. onMeasure widens the view by one height and lays out a left
 * cap, a right cap and a middle rectangle. onDraw fills those shapes, then draws the text shifted
 * right by half the height. Nothing, not even the text, is drawn while the text is empty.
 */
package com.gn.codebase.trashcleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class SemiCircleTextView extends TextView {
    /**
     * Static, so every instance shares the one gray paint created by the first init.
     */
    private static Paint fillPaint;

    private int radius;
    private int contentWidth;
    private RectF leftCap = new RectF();
    private RectF rightCap = new RectF();
    private RectF body = new RectF();

    public SemiCircleTextView(Context context) {
        super(context);
        init();
    }

    public SemiCircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SemiCircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.GRAY);
        }

        leftCap = new RectF();
        rightCap = new RectF();
        body = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(getText())) {
            canvas.drawArc(leftCap, 90, 180, true, fillPaint);

            canvas.save();
            // The pivot is the right cap's centre, so the 0 to 180 arc, which would fill the lower
            // half, is turned to fill the right half.
            canvas.rotate(-90f, contentWidth + radius, radius);
            canvas.drawArc(rightCap, 0, 180, true, fillPaint);
            canvas.restore();

            canvas.drawRect(body, fillPaint);

            canvas.save();
            canvas.translate(getHeight() / 2, 0);
            super.onDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        contentWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Rounds up for odd heights. Height 41 gives radius 21 and a width of content plus 42,
        // while onDraw shifts the text by 41/2 = 20.
        radius = (int)Math.ceil(measuredHeight / 2.0);
        int measuredWidth = contentWidth + (radius * 2);

        leftCap.set(0, 0, radius * 2, measuredHeight);
        rightCap.set(measuredWidth - (radius * 2), 0, measuredWidth, measuredHeight);
        body.set(radius, 0, contentWidth + radius, measuredHeight);

        // The added width is applied after super's measurement, so it is not checked against
        // widthMeasureSpec.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
