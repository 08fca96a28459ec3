/*
 * Draws a spinner that needs no progress value. Each onDraw paints a 270-degree arc, moves its
 * start angle on by 6 degrees and, while the view is VISIBLE, asks for the next animation frame,
 * so the arc keeps turning only while the view is shown.
 */
package com.gn.codebase.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.gn.codebase.R;

/**
 * Indeterminate progress: an arc in the theme's accent colour that turns while the view is shown.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        // Fallback stroke colour for a theme that does not resolve colorAccent.
        int color = 0xFF009688;
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
            color = value.data;
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 dp is asked for on each side, and resolveSize lets an exact or smaller parent spec
        // win.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is inset by the stroke width, so the half of the stroke outside the arc's
        // path is not clipped. In a 96 by 120 px view with a 6 px stroke, side is 84 and the box
        // runs from 6,18 to 90,102.
        float inset = paint.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        bounds.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // About one turn a second at 60 frames.
        angle = (angle + 6) % 360;
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
