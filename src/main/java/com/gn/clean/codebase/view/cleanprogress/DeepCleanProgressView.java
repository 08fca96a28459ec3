package com.gn.clean.codebase.view.cleanprogress;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Circular ring with a spinning arc. startProgressAnimation grows the stroke from 0 to thickness,
 * then sweeps the arc again and again until clearAnimation.
 */
public class DeepCleanProgressView extends View {

    private RectF arcBounds;
    private Paint arcPaint;
    private Paint ringPaint;
    private Paint centerPaint;

    private float thickness;
    private float strokeWidth;
    private float sweepProgress;
    private float previewProgress;
    private float startAngle;
    private float maxProgress;

    private ValueAnimator sweepAnimator;
    private ValueAnimator thicknessAnimator;
    private AnimatorSet progressSet;

    private int diameter = 0;           // Diameter of the view

    public DeepCleanProgressView(Context context) {
        super(context);
        initPaints();
    }

    public DeepCleanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DeepCleanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    //This method update the arc bounds, based on the view thickness
    private void updateArcBounds() {
        int horizontalOffset = getPaddingLeft();
        int verticalOffset = getPaddingTop();

        if (arcBounds == null)
            arcBounds = new RectF();

        // With strokeWidth equal to thickness, left padding 10, diameter 200 and thickness 20, the
        // bounds run from 20 to 200. That is an arc of radius 90 centred at 110, the same circle
        // as the ring.
        arcBounds.left = horizontalOffset + thickness - strokeWidth / 2;
        arcBounds.top = verticalOffset + thickness - strokeWidth / 2;
        arcBounds.right = horizontalOffset + diameter - thickness + strokeWidth / 2;
        arcBounds.bottom = verticalOffset + diameter - thickness + strokeWidth / 2;
    }

    /**
     * Creates the paints for the arc, the ring and the center and sets the default padding.
     */
    protected void initPaints() {

        previewProgress = 0;
        maxProgress = 100;

        // Arc Paint
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(0);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);

        // Ring Paint
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(0);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        ringPaint.setShadowLayer(10.0f, 0.0f, 10, 0x44000000);
        setLayerType(View.LAYER_TYPE_SOFTWARE, ringPaint);


        setPadding(10, 0, 10, 20);

        // Center Paint
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        // Alpha 0 keeps the centre hidden until setCenterColor, whose colour brings its own alpha.
        centerPaint.setAlpha(0);

    }

    /**
     * This method starts the spinning/rotating animation of the arc after applying the thickness animation.
     * A delay is applied before the sweep animation begins, which then repeats endlessly.
     */
    public void startProgressAnimation() {

        // cancel previous animations
        if (progressSet != null) {
            progressSet.cancel();
        }
        if (thicknessAnimator != null && thicknessAnimator.isRunning()) {
            thicknessAnimator.cancel();
        }
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            sweepAnimator.cancel();
        }

        // The thickness animator below reads thickness when it is built, so setThickness must come
        // before this call. With thickness 0 the stroke stays 0 and neither ring nor arc is drawn.
        AnimatorSet set = new AnimatorSet();
        progressSet = set;

        //    -------------------------------   THICKNESS  ------------------------------    //
        thicknessAnimator = ValueAnimator.ofFloat(0, thickness);
        //Thickness animator
        thicknessAnimator.setStartDelay(500l);
        thicknessAnimator.setDuration(600);
        thicknessAnimator.setInterpolator(new LinearInterpolator());
        thicknessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeWidth = (float) animation.getAnimatedValue();
                ringPaint.setStrokeWidth(strokeWidth);
                arcPaint.setStrokeWidth(strokeWidth);

                updateArcBounds();
                invalidate();
            }
        });

        //    -------------------------------  SWEEP ANGLE  ------------------------------    //
        sweepProgress = 0;
        sweepAnimator = ValueAnimator.ofFloat(sweepProgress, 100);
        sweepAnimator.setDuration(2000);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAnimator.setInterpolator(new DecelerateInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepProgress = (float) animation.getAnimatedValue();
                // Start and length both grow with progress. At 0 the arc starts at -90 (12
                // o'clock) with no length, at 50 it starts at 90 and spans 180, and at 100 it
                // starts at 270 and spans 360. The restart then sets both back to the 0 state.
                startAngle = -90 + 360 * sweepProgress / 100;

                invalidate();
            }
        });

        // apply animation sequence
        set.play(sweepAnimator).after(thicknessAnimator).after(1200);
        // The sweep waits for both the thickness animator (500 ms delay plus 600 ms) and a 1200 ms
        // delay, so it begins about 1200 ms after start().
        set.start();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (progressSet != null)
            progressSet.cancel();
        if (thicknessAnimator != null)
            thicknessAnimator.cancel();
        // The sweep repeats without end, so cancelling it here is what stops it.
        if (sweepAnimator != null)
            sweepAnimator.cancel();
    }

    /**
     * Returns the thickness set on this view
     *
     * @return thickness of the circular arc & ring
     */
    public float getThickness() {
        return thickness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw Ring
        if(ringPaint.getStrokeWidth() > 0) {
            // The stroke straddles this radius, so its outer edge is at diameter/2 - thickness +
            // strokeWidth. With diameter 200, thickness 20 and a full stroke, the radius is 90 and
            // the band covers 80 to 100, meeting the centre circle of radius 80. Top padding is 0,
            // so the centre y leaves it out.
            canvas.drawCircle(diameter / 2 + getPaddingLeft(),
                    diameter / 2, (diameter / 2) - thickness + strokeWidth / 2,
                    ringPaint);
        }

        //Calculate sweep Angle
        float sweepAngle = 0;
        if (isInEditMode()) {
            sweepAngle = (360 * previewProgress) / maxProgress;
        } else {
            sweepAngle = (360 * sweepProgress) / maxProgress;
        }

        if (arcBounds != null) {
            //Draw arc
            if(arcPaint.getStrokeWidth() > 0) {
                canvas.drawArc(arcBounds, startAngle, sweepAngle,
                        false, arcPaint);
            }
        }

        //Draw Center
        canvas.drawCircle(diameter / 2 + getPaddingLeft(),
                diameter / 2, (diameter / 2) - thickness,
                centerPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int horizontalOffset = getPaddingLeft() + getPaddingRight();
        int verticalOffset = getPaddingTop() + getPaddingBottom();

        int width = getMeasuredWidth() - horizontalOffset;
        int height = getMeasuredHeight() - verticalOffset;

        // Set the final diameter of the view to the smallest side of the view
        diameter = width >= height ? height : width;

        // With padding 10, 0, 10, 20, a 300 by 300 measure leaves 280 by 280 of content. The
        // diameter is 280 and the view stays 300 by 300.
        setMeasuredDimension(diameter + horizontalOffset, diameter + verticalOffset);
    }

    /**
     * Sets the Center color of the arc to the given one.
     * Use {@link #setCircularColour(int)} to set colour of the Arc
     *
     * @param color to be set to the center
     */
    public void setCenterColor(int color) {
        centerPaint.setColor(color);
    }

    /**
     * Sets the color of the circular arc.
     *
     * @param color to be set to the circular arc
     */
    public void setCircularColour(int color) {
        arcPaint.setColor(color);
    }

    /**
     * Sets the color of the ring to the given one.
     * Use {@link #setCenterColor(int)} to set colour of the Center
     *
     * @param color to be set to the outer ring
     */
    public void setRingColour(int color) {
        ringPaint.setColor(color);
    }

    /**
     * Set the thickness for ring and arc of the view
     *
     * @param thickness thickness of ring and circular arc
     */
    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

}
