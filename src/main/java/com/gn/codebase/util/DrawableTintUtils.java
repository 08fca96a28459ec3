/*
 * Loads a drawable resource, calls mutate so the tint does not change other drawables built from
 * the same resource, and applies the color resource with SRC_IN so only the drawable's opaque
 * pixels take the color.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

/**
 * Responsible to tint a drawable resource corresponding to the passed args.
 */
public class DrawableTintUtils {

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableIdRes, @ColorRes int tintColorIdRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableIdRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, tintColorIdRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
