/*
 * Draws a one-pixel line under list rows and reserves matching space below them. getItemOffsets
 * and drawDividers both ask isDividerAfter with the row's adapter position, so the space reserved
 * and the lines drawn always agree.
 */
package com.gn.codebase.droidfiles.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.droidfiles.model.ActionItem;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private ActionItem[] items;

    public DividerDecoration(ActionItem[] items) {
        this.items = items;
        divider = new ColorDrawable(0xb0ffffff);
    }

    /**
     * Each line spans the parent's width minus its horizontal padding. It starts at the child's
     * bottom edge plus its bottom margin plus its current Y translation, so the line moves with
     * rows that are animating.
     */
    private void drawDividers(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        parent.getLayoutManager();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int top = view.getBottom() + layoutParams.bottomMargin
                    + Math.round(ViewCompat.getTranslationY(view));
            int bottom = top + 1;

            // The last visible child gets no line, since nothing follows it on screen.
            if (i < childCount - 1) {
                if (isDividerAfter(parent.getChildAdapterPosition(view))) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        }
    }

    private boolean isDividerAfter(int position) {
        // no position currently gets a divider
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);

        // The last item never gets space. For example, with 5 items only positions 0 to 3 reach
        // isDividerAfter.
        if (pos < items.length - 1) {
            if (isDividerAfter(pos)) {
                // One pixel at the bottom, the same height drawDividers paints (bottom = top + 1).
                outRect.set(0, 0, 0, 1);
                return;
            }
        }

        outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent, state);
    }
}
