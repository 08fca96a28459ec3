/*
 * Extends DrawerLayout so that, each time it is attached to a window, every left or right drawer
 * child gets a width of widthRatio times the screen width. It also installs a drawer listener that
 * forwards close, open and state-change callbacks to an optional SimpleDrawerListener, dropping
 * slide callbacks. setWidthRatio must be called before attachment, since the ratio starts at 0,
 * which would give side drawers zero width.
 */
package com.gn.codebase.droidfiles.view;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.gn.codebase.util.DisplayUtils;

/**
 * Represents a variable width drawer
 */
public class WidthDrawerLayout extends DrawerLayout
{
	private float				widthRatio;
	protected SimpleDrawerListener	listener;

	// -----------------------------------------------------
	// Constructors
	// -----------------------------------------------------

	public WidthDrawerLayout(Context context)
	{
		super(context);
	}

	// -----------------------------------------------------

	public WidthDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// -----------------------------------------------------

	public WidthDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	// -----------------------------------------------------
	// Overrides
	// -----------------------------------------------------

	boolean isSideDrawer(View child)
	{
		final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		// Resolves START and END against the child's layout direction, so either maps to LEFT or
		// RIGHT before the test below.
		final int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(child));
		return (absGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
	}

	// -----------------------------------------------------

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			final View child = getChildAt(i);

			if (isSideDrawer(child))
			{
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// The product is truncated toward zero: a ratio of 0.8 on a 1080 px screen gives
				// 864 px.
				lp.width = (int) (widthRatio * DisplayUtils.getScreenWidth(getContext()));
			}
		}

		// Each attach installs a new listener in place of the earlier one.
		setDrawerListener(new DrawerListener()
		{
			@Override
			public void onDrawerClosed(View arg0)
			{
				// The listener field is read on every callback, so setListener takes effect even
				// after attachment.
				if (listener != null)
					listener.onDrawerClosed(arg0);
			}

			@Override
			public void onDrawerOpened(View arg0)
			{
				if (listener != null)
					listener.onDrawerOpened(arg0);
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1)
			{
			}

			@Override
			public void onDrawerStateChanged(int arg0)
			{
				if (listener != null)
					listener.onDrawerStateChanged(arg0);
			}
		});

	}

	// -----------------------------------------------------

	public void setListener(SimpleDrawerListener listener)
	{
		this.listener = listener;
	}

	// -----------------------------------------------------
	// Setter
	// -----------------------------------------------------

	public void setWidthRatio(float value)
	{
		// Read only in onAttachedToWindow, so a new value applies at the next attach.
		widthRatio = value;
	}
}
