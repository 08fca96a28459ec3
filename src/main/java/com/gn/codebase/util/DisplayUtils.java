/*
 * Screen, theme and drawable helpers that branch on the running API level. Screen size comes from
 * the real display size, through reflection on older releases. The button and ripple backgrounds
 * share the private inset and state builders. Before Lollipop they fall back to a
 * StateListDrawable that swaps colors when pressed. From Lollipop on they use real ripples.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.gn.codebase.SearchResources;

import java.lang.reflect.Method;
import java.util.Arrays;

public class DisplayUtils {
	private static final int [] actionBarSizeAttr = new int[] {SearchResources.AttrRes.actionBarSize};

	/**
	 * @param context
	 * @return [x,y] = [w,h]
	 */
	public static Point getScreenSize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screenSize;
		// Below API 17 getRealSize does not exist, so the raw size is read through reflection.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				int realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				int realHeight = (Integer) mGetRawH.invoke(display);
				screenSize = new Point(realWidth, realHeight);
			} catch (Exception ex) {
				// If reflection fails, the size falls back to getWidth/getHeight, which may
				// exclude system decorations and so be smaller than the real size.
				screenSize = new Point();
				screenSize.set(display.getWidth(), display.getHeight());
			}
		} else {
			screenSize = new Point();
			display.getRealSize(screenSize);
		}
		return screenSize;
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}

	public static int getScreenHeight(Context context) {
		return getScreenSize(context).y;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// getIdentifier returns 0 when the resource is missing, so the method then returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getColorPrimary(Context context) {
		// Reads the attribute through the context's theme; getColor falls back to 0 (transparent)
		// when it is unset, and the TypedArray must be recycled after the read.
		TypedArray a = context.obtainStyledAttributes(new TypedValue().data,
				new int[]{SearchResources.AttrRes.colorPrimary});
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}

	public static int getColorPrimaryDark(Context context) {
		TypedArray a = context.obtainStyledAttributes(new TypedValue().data,
				new int[]{SearchResources.AttrRes.colorPrimaryDark});
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}

	public static Drawable createButtonBackground(Context context) {
		Drawable background;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			StateListDrawable drawable = new StateListDrawable();
			// The pressed state must be added before the empty state set, because
			// StateListDrawable picks the first match and an empty set matches every state.
			drawable.addState(new int[]{android.R.attr.state_pressed},
					createInsetDrawable(context, getColorPrimaryDark(context)));
			drawable.addState(new int[]{}, createInsetDrawable(context, getColorPrimary(context)));
			background = drawable;
		} else {
			background = ContextCompat.getDrawable(context, SearchResources.DrawableRes.button_ripple_bg);
		}

		return background;
	}

	/**
	 * Before Lollipop this returns a pressed/normal StateListDrawable. From Lollipop on, a
	 * RippleDrawable wraps that same state drawable as content, with a rounded shape as the mask
	 * that bounds the ripple.
	 */
	public static Drawable createRippleDrawable(Context context, int baseColor, int rippleColor) {
		Drawable rippleDrawable;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[]{android.R.attr.state_pressed}, createInsetDrawable(context, rippleColor));
			drawable.addState(new int[]{}, createInsetDrawable(context, baseColor));
			rippleDrawable = drawable;
		} else {
			rippleDrawable = new RippleDrawable(
					ColorStateList.valueOf(rippleColor),
					createStateDrawable(context, baseColor, rippleColor),
					createRoundedShape(baseColor));
		}

		return rippleDrawable;
	}

	private static Drawable createStateDrawable(Context context, int normalColor, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, createInsetDrawable(context, pressedColor));
		drawable.addState(new int[]{}, createInsetDrawable(context, normalColor));
		return drawable;
	}

	private static Drawable createRoundedShape(int color) {
		float[] outerRadii = new float[8];
		// Eight values give an x and y radius for each of the four corners, here 3 px each;
		// innerRadii is ignored because the inset rectangle is null.
		Arrays.fill(outerRadii, 3);
		RoundRectShape shape = new RoundRectShape(outerRadii, null, outerRadii);
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}

	/**
	 * Builds a rounded rectangle in the given color, using the AppCompat control corner radius and
	 * inset by the horizontal button inset on all four sides.
	 */
	private static Drawable createInsetDrawable(Context context, int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadius(context.getResources()
				.getDimensionPixelSize(SearchResources.DimenRes.abc_control_corner_material));
		shape.setColor(color);

		int inset = context.getResources()
				.getDimensionPixelSize(SearchResources.DimenRes.abc_button_inset_horizontal_material);
		return new InsetDrawable(shape, inset);
	}

	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive replaces isScreenOn from Lollipop on; both report whether the device is
		// awake for user interaction.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
				powerManager.isScreenOn() : powerManager.isInteractive();
	}
}
