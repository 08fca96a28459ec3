/*
 * Derives colors from the theme's colorPrimary by scaling its HSV value (brightness), and builds a
 * full-screen radial gradient from a given color. getDarkColor and getLightColor both start from
 * getPrimaryColor, which returns 0 when the attribute has no color.
 */
package com.gn.clean.codebase.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

import com.gn.clean.codebase.R;
import com.gn.codebase.util.DisplayUtils;

public class ThemeColors {
    public static int getDarkColor(Context context) {
        int primaryColor = getPrimaryColor(context);

        float[] hsv = new float[3];
        Color.colorToHSV(primaryColor, hsv);

        // A value of 0.5 becomes 0.3, while hue and saturation stay the same.
        hsv[2] *= 0.6f; // make it darker

        return Color.HSVToColor(hsv);
    }

    public static GradientDrawable createGradientDrawable(Context context, @ColorInt int color) {
        int screenHeight = DisplayUtils.getScreenHeight(context);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // The gradient center is at the right edge, half-way down, so the farthest corner is
        // screenWidth across and half the height up. For 1080x1920, 1920*1920/4 + 1080*1080 =
        // 2088000, whose root of about 1444.99 rounds to 1445.
        int gradientRadius = (int) (Math.sqrt((screenHeight * screenHeight/4) + (screenWidth * screenWidth)) + 0.5);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float oldVal = hsv[2];
        // The start color uses a fixed value of 0.8 whatever the input's brightness. The other
        // stops are 80, 45 and 10 percent of the original value, so an input value of 1.0 gives
        // 0.8, 0.8, 0.45 and 0.1.
        hsv[2] = 0.8f;
        int startColor = Color.HSVToColor(hsv); // 80% Light
        hsv[2] = oldVal * 0.8f;
        int centerStartColor = Color.HSVToColor(hsv);
        hsv[2] = oldVal * 0.45f;
        int centerEndColor = Color.HSVToColor(hsv);
        hsv[2] = oldVal * 0.1f;
        int endColor = Color.HSVToColor(hsv);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(new int[] {startColor, centerStartColor, centerEndColor, endColor});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setCornerRadius(0.0f);
        gradientDrawable.setGradientRadius(gradientRadius);
        gradientDrawable.setGradientCenter(1.0f, 0.5f);

        return gradientDrawable;
    }

    public static int getLightColor(Context context) {
        int primaryColor = getPrimaryColor(context);

        float[] hsv = new float[3];
        Color.colorToHSV(primaryColor, hsv);

        // 0.9 times 1.2 is 1.08, which the check below caps at 1.0, the top of the HSV value
        // range.
        hsv[2] *= 1.2f; // make it lighter

        if (hsv[2] > 1.0f) {
            hsv[2] = 1.0f;
        }
        return Color.HSVToColor(hsv);
    }

    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
        int primaryColor = typedArray.getColor(0, 0);
        // recycle hands the array back for reuse, so the color is read before it.
        typedArray.recycle();
        return primaryColor;
    }
}
