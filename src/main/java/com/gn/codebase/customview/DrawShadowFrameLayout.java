/*
 * Frame layout that draws a drawable shadow over its children, covering the area from a settable
 * top offset down to the bottom edge. The drawable and its initial visibility come from XML
 * attributes. setShadowVisible toggles the shadow and can fade it with an ObjectAnimator that
 * drives shadowAlpha through a custom Property. setWillNotDraw is kept in step, so draw runs only
 * while a shadow exists and is shown or fading.
 */
package com.gn.codebase.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.FrameLayout;

import com.gn.codebase.R;

public class DrawShadowFrameLayout extends FrameLayout {
    /**
     * Gives ObjectAnimator a typed hook on shadowAlpha without reflection; each set schedules a
     * redraw on the next animation frame.
     */
    private static Property<DrawShadowFrameLayout, Float> shadowAlphaProperty = new Property<DrawShadowFrameLayout, Float>(Float.class, "shadowAlpha") {
        @Override
        public Float get(DrawShadowFrameLayout frameLayout) {
            return readShadowAlpha(frameLayout);
        }

        @Override
        public void set(DrawShadowFrameLayout frameLayout, Float object) {
            writeShadowAlpha(frameLayout, object);
        }

        public Float readShadowAlpha(DrawShadowFrameLayout frameLayout) {
            return frameLayout.shadowAlpha;
        }

        public void writeShadowAlpha(DrawShadowFrameLayout frameLayout, Float object) {
            frameLayout.shadowAlpha = object;
            ViewCompat.postInvalidateOnAnimation(frameLayout);
        }
    };

    private Drawable shadowDrawable;
    private NinePatchDrawable ninePatchShadow;
    private boolean shadowVisible;
    private int shadowTopOffset;
    private int width;
    private int height;
    private float shadowAlpha = 1f;
    private ObjectAnimator animator;

    public DrawShadowFrameLayout(Context context) {
        this(context, null, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawShadowFrameLayout, 0, 0);

        shadowDrawable = a.getDrawable(R.styleable.DrawShadowFrameLayout_shadowDrawable);
        if (shadowDrawable != null) {
            // The callback lets the drawable request invalidation of this view.
            shadowDrawable.setCallback(this);
            // Only nine-patch shadows get their paint alpha set in draw; other drawables draw at
            // their own alpha.
            if (shadowDrawable instanceof NinePatchDrawable)
                ninePatchShadow = (NinePatchDrawable) shadowDrawable;
        }

        shadowVisible = a.getBoolean(R.styleable.DrawShadowFrameLayout_shadowVisible, true);

        // With no drawable or a hidden shadow, the view skips draw entirely.
        setWillNotDraw(!shadowVisible || shadowDrawable == null);

        a.recycle();
    }

    private void updateShadowBounds() {
        if (shadowDrawable != null) shadowDrawable.setBounds(0, shadowTopOffset, width, height);
    }

    public void setShadowVisible(boolean value, boolean animated) {
        shadowVisible = value;
        // A fade in progress is cancelled so that two animators never compete over shadowAlpha.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animated && shadowDrawable != null) {
            // Showing fades from 0 to 1 and hiding fades from 1 to 0, over 1000 ms.
            animator = ObjectAnimator.ofFloat(this, shadowAlphaProperty, value ? 0f : 1f, value ? 1f : 0f);
            animator.setDuration(1000);
            animator.start();
        } else {
            shadowAlpha = 1f;
        }
        ViewCompat.postInvalidateOnAnimation(this);
        // While hiding with an animator, drawing stays on so the fade-out can render. Once the
        // fade ends, draw's isRunning check stops the shadow from showing.
        setWillNotDraw((!shadowVisible && animator == null) || shadowDrawable == null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (shadowDrawable != null && (shadowVisible || (animator != null && animator.isRunning()))) {
            if (ninePatchShadow != null) {
                // Scales alpha to the paint's 0-255 range: shadowAlpha 0.5 gives 127.
                ninePatchShadow.getPaint().setAlpha((int) (255 * shadowAlpha));
            }
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Bounds depend on both size and offset, so onSizeChanged and setShadowTopOffset both
        // recompute them.
        updateShadowBounds();
    }

    public void setShadowTopOffset(int topOffset) {
        shadowTopOffset = topOffset;
        updateShadowBounds();
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
