/*
 * Draws a circular image button with a translucent ring that grows outward while pressed and
 * shrinks back on release. onSizeChanged fixes the circle geometry, setColor derives the normal
 * and pressed fill colours, and setPressed starts an ObjectAnimator. That animator drives
 * animationProgress, and each change redraws the view. init must run before setPressed can
 * animate, because it creates the paints and the animator.
 */
package com.gn.clean.codebase.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.gn.clean.codebase.R;

public class CircleButton extends ImageView {
    private int outerRadius;
    private int centerY;
    private int centerX;
    private Paint ringPaint;
    private int ringWidth;
    private int ringRadius;
    private float animationProgress;
    private ObjectAnimator animator;
    private Paint fillPaint;
    private int pressedColor;
    private int color = 0xFF000000;

    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Adds by to each RGB channel, capped at 0xff, and keeps the alpha; for example a red channel
     * of 250 lightened by 10 becomes 255.
     */
    private int lighten(int color, int by) {
        return Color.argb(Math.min(0xff, Color.alpha(color)),
                Math.min(0xff, Color.red(color) + by),
                Math.min(0xff, Color.green(color) + by),
                Math.min(0xff, Color.blue(color) + by));
    }

    /**
     * Animates from the full ring width back to 0, so the ring returns to the position where the
     * fill covers it.
     */
    private void animateRingOut() {
        animator.setFloatValues(ringWidth, 0f);
        animator.start();
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);

        // Default ring width is 4 dp in pixels; a cb_pressedRingWidth attribute overrides it.
        ringWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, Color.BLACK);
            ringWidth = (int) a.getDimension(R.styleable.CircleButton_cb_pressedRingWidth, ringWidth);
            a.recycle();
        }
        setColor(color);
        ringPaint.setStrokeWidth(ringWidth);

        int animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The animator sets the property by name through setAnimationProgress and
        // getAnimationProgress, so renaming those methods stops the animation.
        animator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        animator.setDuration(animationTime);
    }

    private void animateRingIn() {
        // Starts from the current progress, so pressing again during a release animation continues
        // smoothly instead of jumping.
        animator.setFloatValues(animationProgress, ringWidth);
        animator.start();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first and the fill over it. At rest the ring sits inside the fill; for
        // example in a 100×80 view with a 4 px ring, outerRadius is 40, ringRadius is 34 and the
        // fill radius is 36, so the ring's band of 32–36 is hidden. Pressed, progress 4 moves it
        // to 36–40, visible just outside the fill.
        canvas.drawCircle(centerX, centerY, ringRadius + animationProgress, ringPaint);
        canvas.drawCircle(centerX, centerY, outerRadius - ringWidth, fillPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        outerRadius = Math.min(w, h) / 2;
        // Places the ring's centre line one and a half ring widths inside the outer edge, so at
        // zero progress the whole stroke lies under the fill.
        ringRadius = outerRadius - ringWidth - (ringWidth / 2);
    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        // The pressed colour is the base lightened by 10 per channel. The ring uses the base
        // colour at alpha 75 out of 255.
        this.pressedColor = lighten(color, 10);
        fillPaint.setColor(this.color);
        ringPaint.setColor(this.color);
        ringPaint.setAlpha(75);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Skips the recolour when setPressed runs before init has created the paint.
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);
        }
        if (pressed) {
            animateRingIn();
        } else {
            animateRingOut();
        }
    }
}
