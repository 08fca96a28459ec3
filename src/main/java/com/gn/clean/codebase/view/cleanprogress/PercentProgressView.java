package com.gn.clean.codebase.view.cleanprogress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Ring with an arc that turns once while a percent counter rises from 0 to 100. Afterwards ring
 * and text shrink away and the listener gets onRingShrunk.
 */
public class PercentProgressView extends View {

    private Paint textPaint;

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

    private float textSize;
    private float unitTextSize;
    private String valueText;
    private float textWidth;
    private float textX;
    private float textY;

    private ValueAnimator sweepAnimator;
    private ValueAnimator thicknessAnimator;
    private ValueAnimator valueAnimator;
    private AnimatorSet progressSet;

    private int diameter = 0;           // Diameter of the view

    private ProgressListener listener;

    public PercentProgressView(Context context) {
        super(context);
        initPaints();
    }

    //This method update the arc bounds, based on the view thickness
    private void updateArcBounds() {
        int horizontalOffset = getPaddingLeft();
        int verticalOffset = getPaddingTop();

        if (arcBounds == null)
            arcBounds = new RectF();

        arcBounds.left = horizontalOffset + thickness - strokeWidth / 2;
        arcBounds.top = verticalOffset + thickness - strokeWidth / 2;
        arcBounds.right = horizontalOffset + diameter - thickness + strokeWidth / 2;
        arcBounds.bottom = verticalOffset + diameter - thickness + strokeWidth / 2;
    }

    //This method starts the shrinking animation of the spinning arc.
    private void startShrinkAnimation() {

        thicknessAnimator = ValueAnimator.ofFloat(thickness, 0);
        //Thickness animator
        thicknessAnimator.setDuration(300);
        thicknessAnimator.setInterpolator(new AccelerateInterpolator());
        thicknessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeWidth = (float) animation.getAnimatedValue();
                ringPaint.setStrokeWidth(strokeWidth);
                arcPaint.setStrokeWidth(strokeWidth);

                // Text opacity follows the stroke: full when strokeWidth equals thickness, 0 when
                // it reaches 0. With thickness 0 this is 0 / 0, NaN, which casts to 0.
                textPaint.setAlpha((int) (strokeWidth * 255 / thickness));

                updateArcBounds();
                invalidate();
            }
        });

        thicknessAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onRingShrunk();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // After the 500 ms delay the stroke falls to 0 in 300 ms. At 0 onDraw skips ring and arc,
        // leaving only the centre disc.
        thicknessAnimator.setStartDelay(500);
        thicknessAnimator.start();
    }

    /**
     * Creates the paints for the arc, the ring, the center and the percent text
     * and sets the default padding.
     */
    protected void initPaints() {


        //    -------------------------------  STYLE OPTIONS ------------------------------    //

        previewProgress = 0;
        maxProgress = 100;

        Typeface textFont = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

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


        // Text Paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAlpha(0);
        // textSize is still 0 here; onMeasure sets the real size.
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(textFont);

        valueText = "0";
    }

    /**
     * This method starts the spinning/rotating animation of the arc after applying the thickness animation.
     * A delay is applied before the sweep and value animation begins
     */
    public void startProgress(long delay, final long duration) {

        if (progressSet != null) {
            progressSet.cancel();
        }
        if (thicknessAnimator != null && thicknessAnimator.isRunning()) {
            thicknessAnimator.cancel();
        }
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            sweepAnimator.cancel();
        }

        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        // The thickness animator below reads thickness when it is built, so setThickness must come
        // first. Thickness 0 leaves ring, arc and text hidden.
        AnimatorSet set = new AnimatorSet();
        progressSet = set;

        //    -------------------------------   THICKNESS  ------------------------------    //
        thicknessAnimator = ValueAnimator.ofFloat(0, thickness);
        //Thickness animator
        thicknessAnimator.setStartDelay(delay);
        thicknessAnimator.setDuration(600);
        thicknessAnimator.setInterpolator(new LinearInterpolator());
        thicknessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeWidth = (float) animation.getAnimatedValue();
                ringPaint.setStrokeWidth(strokeWidth);
                arcPaint.setStrokeWidth(strokeWidth);

                textPaint.setAlpha((int) (strokeWidth * 255 / thickness));

                updateArcBounds();
                invalidate();
            }
        });

        //    -------------------------------  SWEEP ANGLE  ------------------------------    //
        startAngle = -90;
        // The arc's start turns one full circle, -90 to 270, while the value animator sets the arc
        // length with a different interpolator. Head and length therefore advance at different
        // rates.
        sweepAnimator = ValueAnimator.ofFloat(startAngle, 270);
        sweepAnimator.setDuration(duration);
        sweepAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        //    -------------------------------    VALUE      ------------------------------    //
        // Value that increase from 0 to max progress
        sweepProgress = 0;
        valueAnimator = ValueAnimator.ofFloat(sweepProgress, 100);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepProgress = (float) animation.getAnimatedValue();
                // The cast truncates, so 99.9 shows 99 and 100 appears only on the final frame.
                valueText = "" + (int) sweepProgress;
                textWidth = textPaint.measureText(valueText, 0, valueText.length());
                // Recentred on each update because the width changes with the digit count. Only
                // the number is centred; the % is drawn after it.
                textX = getPaddingLeft() + (diameter - textWidth) / 2;
                invalidate();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {
                if(listener != null) {
                    listener.onCountStart();
                }
            }

            // A ValueAnimator reports onAnimationEnd after a cancel as well. A cancelled count,
            // through clearAnimation or a restart, therefore returns early and starts no shrink.
            @Override
            public void onAnimationEnd(Animator animator) {
                if (cancelled) {
                    return;
                }
                if(listener != null) {
                    listener.onCountEnd();
                }

                startShrinkAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        // apply animation sequence
        set.play(sweepAnimator).with(valueAnimator).after(thicknessAnimator).after(1200);
        // Sweep and value start together once the thickness animator (delay plus 600 ms) and a
        // 1200 ms delay have both elapsed.
        set.start();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (progressSet != null)
            progressSet.cancel();
        if (thicknessAnimator != null)
            thicknessAnimator.cancel();
        if (sweepAnimator != null)
            sweepAnimator.cancel();
        if (valueAnimator != null)
            valueAnimator.cancel();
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
        if (ringPaint.getStrokeWidth() > 0) {
            // Same geometry as arcBounds: at full stroke the band spans diameter/2 - thickness to
            // diameter/2. Top padding is 0, so the centre y leaves it out.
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
            if (arcPaint.getStrokeWidth() > 0) {
                canvas.drawArc(arcBounds, startAngle, sweepAngle,
                        false, arcPaint);
            }
        }

        //Draw Center
        canvas.drawCircle(diameter / 2 + getPaddingLeft(),
                diameter / 2, (diameter / 2) - thickness,
                centerPaint);

        // Draw Value
        if (valueText != null) {
            textPaint.setTextSize(textSize);
            canvas.drawText(valueText, textX, textY, textPaint);

            // Draw Unit %
            textPaint.setTextSize(unitTextSize);
            canvas.drawText("%", textX + textWidth, textY, textPaint);
            // Restored to the value size because measureText in the value animator uses this
            // paint's current size.
            textPaint.setTextSize(textSize);
        }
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

        //Calculate text size of arc
        textSize = (diameter * 0.4f);
        // With a 236 px diameter the number is 94.4 px and the % unit 0.4 of that, 37.76 px.
        unitTextSize = (textSize * 0.4f);

        Rect rect = new Rect();

        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(valueText, 0, valueText.length(), rect);

        textWidth = textPaint.measureText(valueText, 0, valueText.length());
        textX = getPaddingLeft() + (diameter - textWidth) / 2;
        // A baseline at half the diameter plus half the text height centres the bounds of the
        // current valueText vertically. It is set only here, at measure time.
        textY = (rect.height() + diameter) / 2;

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
     * @see Color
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


    public void setAnimationListener(ProgressListener listener){
        this.listener = listener;
    }

    /**
     * Called in this order: onCountStart when the count begins, onCountEnd when the
     * count ends, onRingShrunk when the shrink finishes.
     */
    interface ProgressListener {
        void onCountStart();
        void onCountEnd();
        void onRingShrunk();
    }
}
