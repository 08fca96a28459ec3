/*
 * Square view that draws a pie of up to three slices from percentage values and reveals it by
 * sweeping an angle. setData turns the percentages into cumulative end angles. startAnimation runs
 * the angle from 0 to 360 through setAngle, and onDraw fills each slice up to the current angle,
 * starting from the top.
 */
package com.gn.codebase.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PieChart extends View {

    private Paint paint;
    private RectF bounds;
    private int size;

    private int colors[];
    private float values[];
    private float angles[];
    private float angle;
    private ObjectAnimator animator;

    public PieChart(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        paint = new Paint();
        bounds = new RectF();

        initPaint();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        animator = new ObjectAnimator();
        animator.setTarget(this);
        animator.setPropertyName("progress");
        animator.setInterpolator(new LinearInterpolator());
    }

    public void startAnimation() {
        // Calls setAngle by reflection on each frame, redrawing the pie over one second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "angle", 0, 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void setData(float val[], int col[]) {
        // Data with mismatched lengths is ignored, and the previous data is kept.
        if (val.length == col.length) {
            values = val;
            colors = col;
            // Builds cumulative end angles from percentages: values 30, 50, 20 give 108, 288, 360.
            // The last slice always ends at 360.
            angles = new float[]{values[0] * 3.6f, (values[0] + values[1]) * 3.6f, 360f};
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float start;

        canvas.save();
        // Rotating by -90 moves angle 0 from three o'clock to twelve. The pivot uses width for
        // both axes because the view is measured square.
        canvas.rotate(-90, this.getWidth() / 2, this.getWidth() / 2);
        for (int i = 0; i < values.length; i++) {
            paint.setColor(colors[i]);
            start = (i == 0) ? 0 : angles[i - 1];
            // The slice that holds the current angle is drawn only up to that angle, and later
            // slices are skipped. For example, angle 200 with ends 108, 288, 360 draws 0 to 108 in
            // full, then draws from 108 sweeping 92.
            if (angle < angles[i]) {
                canvas.drawArc(bounds, start, angle - start, true, paint);
                break;
            }
            canvas.drawArc(bounds, start, angles[i] - start, true, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize, heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Draw circle properly, no matter what
        size = (widthSize >= heightSize) ? heightSize : widthSize;

        // The smaller spec size is used for both sides so the pie is a circle; bounds end at size
        // - 1 to stay inside the view.
        bounds = new RectF(0, 0, size - 1, size - 1);
        setMeasuredDimension(size, size);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }
}
