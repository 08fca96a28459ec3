/*
 * Inflates a swatch layout holding a color image and a checkmark, paints the image through a
 * SwatchDrawable of its color, and reports taps with that color to its listener. The palette calls
 * setChecked to animate the checkmark in or out.
 */
package com.gn.droidoptimizer.view.colorpicker;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gn.droidoptimizer.R;

/**
 * Simple View used to represent a swatch of color in a ColorPickerPalette.
 */
public class ColorSwatch extends FrameLayout implements View.OnClickListener {

    private ImageView swatchImage;
    private ImageView checkmark;
    private ColorSelectListener listener;
    private int color;

    public ColorSwatch(Context context, int color, ColorSelectListener listener) {
        super(context);

        this.color = color;
        this.listener = listener;

        // Inflated with this view as the root, so both images must be looked up before setColor
        // uses swatchImage.
        LayoutInflater.from(context).inflate(R.layout.color_picker_swatch, this);
        swatchImage = (ImageView) findViewById(R.id.color_picker_swatch);
        checkmark = (ImageView) findViewById(R.id.color_picker_checkmark);
        setColor(color);
        setOnClickListener(this);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    public void setChecked(final boolean checked) {
        // The start scale is set opposite to the target, so checking always grows the mark from 0
        // to 1 and unchecking shrinks it from 1 to 0.
        checkmark.setScaleX(checked ? 0 : 1);
        checkmark.setScaleY(checked ? 0 : 1);
        checkmark.animate()
                .scaleX(checked ? 1 : 0)
                .scaleY(checked ? 1 : 0)
                .setDuration(getContext().getResources().getInteger(R.integer.activity_anim_time))
                .withLayer()
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (checked) {
                            // Shown at the start so the growing mark is visible for the whole
                            // animation.
                            checkmark.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end, an unchecked mark is taken out of layout with GONE and a
                        // checked one stays visible.
                        checkmark.setVisibility(checked ? VISIBLE : GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    protected void setColor(int color) {
        // A single-layer array; SwatchDrawable tints that layer with the color.
        Drawable[] colorDrawable = {
                ContextCompat.getDrawable(getContext(), R.drawable.calendar_color_picker_swatch)
        };
        swatchImage.setImageDrawable(new SwatchDrawable(colorDrawable, color));
    }
}
