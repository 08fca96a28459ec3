/*
 * Draws the ic_path icon after each visible item except the last, centered vertically in the
 * parent. getItemOffsets reserves the icon's width to the right of every item so the icon has
 * room.
 */
package com.gn.codebase.droidfiles.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.droidfiles.FileResources;

public class PathIconDecoration extends RecyclerView.ItemDecoration {
    private Drawable icon;

    public PathIconDecoration(Context context) {
        this.icon = ContextCompat.getDrawable(context, FileResources.drawable.ic_path);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, icon.getIntrinsicWidth(), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int padding = parent.getPaddingTop();
        // Centers the icon in the parent's height: with height 48, icon 24 and no top padding, top
        // is 12 and bottom is 36.
        int top = padding + (parent.getHeight() - icon.getIntrinsicHeight()) / 2;
        int bottom = padding + (parent.getHeight() + icon.getIntrinsicHeight()) / 2;

        final int childCount = parent.getChildCount();
        // Stops before the last visible child, so nothing is drawn after it.
        for (int i = 0; i < childCount - 1; i++) {
            final View view = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Starts at the child's right edge plus its right margin plus its current X
            // translation, inside the space getItemOffsets reserved.
            final int left = view.getRight() + layoutParams.rightMargin
                    + Math.round(ViewCompat.getTranslationX(view));
            final int right = left + icon.getIntrinsicHeight();

            icon.setBounds(left, top, right, bottom);
            icon.setAlpha(176);
            icon.draw(c);
        }
    }
}
