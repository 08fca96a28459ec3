/*
 * Builds, from XML attributes, a square FrameLayout holding a stack of ripple circle views, a
 * centred PercentProgressView on top of them and a hidden done icon. A caller runs startProgress,
 * which hands off to the progress view; that view then calls back here. onCountStart is forwarded
 * as onStart, and onRingShrunk pops in the done icon. When the pop-in ends, onEnd is reported and
 * the endless ripples start. stopAnimations cancels everything and clears the rippling flag so the
 * ripples can start again; the inner circle views share ripplePaint, strokeWidth and the progress
 * view's geometry.
 */
package com.gn.clean.codebase.view.cleanprogress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gn.clean.codebase.R;

import java.util.ArrayList;

/**
 * Registers itself as the progress view's listener, so the count and shrink events of
 * PercentProgressView drive the done icon and ripple stages.
 */
public class RippleBackground extends FrameLayout implements PercentProgressView.ProgressListener {

    private Paint ripplePaint; // Paint used to draw the ripples
    private int rippleColor; // Color of the ripple

    // Ripple animation parameters
    private float radius; // Radius of the ripples
    private float strokeWidth; // Width of the ripple stroke
    private int type; // Style of the ripple. 0 = fill, otherwise stroke
    private int rippleAmount; // Number of ripples
    private float scale; // Maximum ripple scale
    private int duration; // Duration of the animation
    /**
     * Stagger between successive ripples, set to duration / rippleAmount; with the defaults, 3000
     * / 6 = 500 ms.
     */
    private int delayBetweenRipples;

    /**
     * Guard read by startRipples; only stopAnimations sets it back to false.
     */
    private boolean rippling = false; // Flag indicating whether the ripples animation is on
    private ArrayList<Animator> rippleAnimators; // List of ripple animators
    private AnimatorSet rippleAnimatorSet; // Animator set that drives the ripple animation
    /**
     * Rebuilt on every onRingShrunk and kept so stopAnimations can cancel a pop-in in progress.
     */
    private AnimatorSet doneAnimatorSet;
    /**
     * Holds every ripple circle and also the progress view, so startRipples shows all of them and
     * stopAnimations clears all of them.
     */
    private ArrayList<View> rippleViews; // List of ripple circle views

    private PercentProgressView progressView;
    private ImageView doneIcon;
    private RippleListener listener;

    /**
     * Default constructor
     *
     * @param context Context
     */
    public RippleBackground(Context context) {
        super(context);
        rippleViews = new ArrayList<>();
    }

    /**
     * Constructor used by layout inflater
     *
     * @param context Context
     * @param attrs   attributes set defined in XML layout
     */
    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        rippleViews = new ArrayList<>();
        initAttributes(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rippleViews = new ArrayList<>();
        initAttributes(context, attrs);
    }

    /**
     * Get attribute values set in the XML layout and init paint object
     *
     * @param context Context
     * @param attrs   Attribute set defined in XML layout
     */
    private void initAttributes(Context context, AttributeSet attrs) {

        // In the layout editor nothing is built, so paints, child views and animators all stay
        // null.
        if(!isInEditMode()) {
            if (attrs == null) {
                throw new IllegalArgumentException("Attributes should be provided to this view,");
            }

            // The values are read before recycle() below; reading the TypedArray after recycling
            // is not allowed.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CleanCircular);

            // Color of Ripple
            rippleColor = attributes.getColor(R.styleable.CleanCircular_cc_color, Color.parseColor("#FF0000"));

            // Ripple animation properties
            strokeWidth = attributes.getDimension(R.styleable.CleanCircular_cc_strokeWidth, 2f);
            radius = attributes.getDimension(R.styleable.CleanCircular_cc_radius, 128);
            duration = attributes.getInt(R.styleable.CleanCircular_cc_duration, 3000);
            rippleAmount = attributes.getInt(R.styleable.CleanCircular_cc_rippleAmount, 6);
            scale = attributes.getFloat(R.styleable.CleanCircular_cc_scale, 6.0f);
            type = attributes.getInt(R.styleable.CleanCircular_cc_type, 0);


            int ringColor = attributes.getColor(R.styleable.CleanCircular_cc_ringColor, Color.parseColor("#FFCC80"));
            int circularColor = attributes.getColor(R.styleable.CleanCircular_cc_circularColor, Color.parseColor("#FF9100"));
            int centerColor = attributes.getColor(R.styleable.CleanCircular_cc_centerColor, Color.parseColor("#009688"));
            float thickness = attributes.getDimension(R.styleable.CleanCircular_cc_ringThickness, 20);

            attributes.recycle();

            // Integer division, so a cc_rippleAmount of 0 throws ArithmeticException here.
            delayBetweenRipples = duration / rippleAmount;

            ripplePaint = new Paint();
            ripplePaint.setAntiAlias(true);
            // With the fill style the stroke width is forced to 0, so neither the child size nor
            // the drawn radius includes a stroke.
            if (type == 0) {
                strokeWidth = 0f;
                ripplePaint.setStyle(Paint.Style.FILL);
            } else {
                ripplePaint.setStyle(Paint.Style.STROKE);
            }
            ripplePaint.setColor(rippleColor);

            progressView = new PercentProgressView(getContext());
            progressView.setRingColour(ringColor);
            progressView.setCircularColour(circularColor);
            progressView.setCenterColor(centerColor);
            progressView.setThickness(thickness);
            progressView.setAnimationListener(this);

            // Each ripple view is a square of (radius + strokeWidth) * 2; with the defaults, (128
            // + 0) * 2 = 256 px.
            LayoutParams rippleParams = new LayoutParams((int) ((radius + strokeWidth) * 2), (int) ((radius + strokeWidth) * 2));
            rippleParams.gravity = Gravity.CENTER;
            // Raises the ripples by half of the progress view's 20 px bottom padding (10 px), so
            // they stay centred on the circle it draws above that padding.
            rippleParams.bottomMargin = progressView.getPaddingBottom()/2;

            rippleAnimatorSet = new AnimatorSet();
            // The set's interpolator is applied to every child animator.
            rippleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            rippleAnimators = new ArrayList<Animator>();
            // Each ripple gets three animators with the same start delay of i *
            // delayBetweenRipples; for example, ripple 2 starts after 2 * 500 = 1000 ms.
            for (int i = 0; i < rippleAmount; i++) {
                final RippleCircleView rippleView = new RippleCircleView(getContext());
                addView(rippleView, rippleParams);
                rippleViews.add(rippleView);

                // ObjectAnimator finds the setter from the property name, here setScaleX.
                final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, scale);
                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleXAnimator.setStartDelay(i * delayBetweenRipples);
                scaleXAnimator.setDuration(duration);
                rippleAnimators.add(scaleXAnimator);

                final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, scale);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleYAnimator.setStartDelay(i * delayBetweenRipples);
                scaleYAnimator.setDuration(duration);
                rippleAnimators.add(scaleYAnimator);

                // The fade runs alongside the growth, so each ripple vanishes as it reaches full
                // scale.
                final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
                alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
                alphaAnimator.setStartDelay(i * delayBetweenRipples);
                alphaAnimator.setDuration(duration);
                rippleAnimators.add(alphaAnimator);
            }

            // Adding percent progress view
            LayoutParams cleanParams = new LayoutParams((int) ((radius + strokeWidth) * 2), (int) ((radius + strokeWidth) * 2));
            cleanParams.gravity = Gravity.CENTER;
            addView(progressView, cleanParams);
            // Added to the list only so it is shown and cleared together with the ripples.
            rippleViews.add(progressView);

            // Adding done icon
            doneIcon = new ImageView(getContext());
            doneIcon.setImageResource(R.drawable.ic_clean_done);
            doneIcon.setVisibility(View.INVISIBLE);

            LayoutParams doneParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            doneParams.gravity = Gravity.CENTER;
            // Half of the ripple offset: (20 / 2) / 2 = 5 px.
            doneParams.bottomMargin = (progressView.getPaddingBottom()/2)/2;

            addView(doneIcon, doneParams);

            // Only the grouping is set up here; nothing plays until startRipples.
            rippleAnimatorSet.playTogether(rippleAnimators);
        }
    }

    @Override
    public void onCountStart() {
        if(listener != null) {
            listener.onStart();
        }
    }

    /**
     * Needs the child view built by initAttributes, so it works only on views inflated with
     * attributes.
     */
    public void startProgress(long delay, long duration){
        progressView.startProgress(delay, duration);
    }

    /**
     * Nothing is done here; the completion work waits for onRingShrunk.
     */
    @Override
    public void onCountEnd() {

    }

    @Override
    public void onRingShrunk() {

        // Created fresh on each call; the 400 ms duration overrides the duration of both scale
        // animators.
        doneAnimatorSet = new AnimatorSet();
        doneAnimatorSet.setDuration(400);
        doneAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());


        ObjectAnimator logoAnimatorX = ObjectAnimator.ofFloat(doneIcon, "ScaleX", 0.0f, 1.0f);
        ObjectAnimator logoAnimatorY = ObjectAnimator.ofFloat(doneIcon, "ScaleY", 0.0f, 1.0f);

        // The scale is set to 0 before the icon draws, so no frame shows it at full size before
        // the animation's first update.
        doneIcon.setVisibility(View.VISIBLE);
        doneIcon.setScaleX(0f);
        doneIcon.setScaleY(0f);

        doneAnimatorSet.play(logoAnimatorX).with(logoAnimatorY);
        doneAnimatorSet.start();

        doneAnimatorSet.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel also triggers onAnimationEnd, so a stopAnimations during the pop-in
                // reports no onEnd and starts no ripples.
                if (cancelled) {
                    return;
                }
                if(listener != null) {
                    listener.onEnd();
                }

                startRipples();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Cancels the done pop-in and the ripple set, then the progress view's animators through its
     * clearAnimation override.
     */
    public void stopAnimations(){
        if(doneAnimatorSet != null) {
            doneAnimatorSet.cancel();
        }

        if(rippleAnimatorSet != null) {
            rippleAnimatorSet.cancel();
        }
        // Reset so that a later startRipples starts the ripple set again.
        rippling = false;

        progressView.clearAnimation();
        doneIcon.clearAnimation();


        for(View view: rippleViews){
            view.clearAnimation();
        }

    }

    /**
     * If ripple animation is not on, start it
     */
    public void startRipples() {
        // Once started, later calls do nothing until stopAnimations sets rippling back to false.
        if (!isRippling()) {
            // The ripple circles start invisible from their constructor and become visible only
            // here.
            for (View rippleView : rippleViews) {
                rippleView.setVisibility(VISIBLE);
            }

            rippleAnimatorSet.start();
            rippling = true;
        }
    }

    /**
     * @return whether the ripple animation is running
     */
    public boolean isRippling() {
        return rippling;
    }

    /**
     * Forces a square of the smaller side; for example, an 1080 x 800 space gives 800 x 800, and
     * the children are measured against that exact size.
     */
    @Override
    protected void onMeasure(int parentWidth, int parentHeight) {
        int size = MeasureSpec.getSize(parentWidth);
        int parentHeightSize = MeasureSpec.getSize(parentHeight);
        if (size >= parentHeightSize) {
            size = parentHeightSize;
        }
        int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(sizeSpec, sizeSpec);
        setMeasuredDimension(size, size);
    }

    public void setCleanAnimationListener(RippleListener listener){
        this.listener = listener;
    }

    /**
     * Set the color of the ripples
     *
     * @param rippleColor Color int of the ripples
     */
    public void setRippleColor(int rippleColor) {
        // All ripple views draw with this one shared paint, so each one is invalidated to redraw
        // in the new colour.
        this.rippleColor = rippleColor;
        this.ripplePaint.setColor(this.rippleColor);
        for (View view : rippleViews) {
            view.invalidate();
        }
        invalidate();
    }

    /**
     * The view that displays a ripple circle
     */
    private class RippleCircleView extends View {

        public RippleCircleView(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            int value = Math.min(width, height);
            // Half the smaller side, used both as the centre coordinate and as the base radius.
            value /= 2;

            // The radius is reduced by the stroke, the ring thickness and the progress view's left
            // padding. With a 256 px square, no stroke, thickness 20 and padding 10, that gives
            // 128 - 0 - 20 - 10 = 98, which equals the progress view's centre disc: (256 - 20) / 2
            // - 20 = 98.
            canvas.drawCircle(value, value, value - strokeWidth
                    - progressView.getThickness()
                    - progressView.getPaddingLeft()
                    ,
                    ripplePaint);

        }

    }

    /**
     * onStart fires when the percent count begins; onEnd fires after the done icon finishes
     * popping in, just before the ripples start.
     */
    public interface RippleListener {
         void onStart();
         void onEnd();
    }

}
