package com.gn.codebase.customview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;

/**
 * Row dividers plus a header above the first row of each section. Without overlay a section's
 * first row is moved down by its header's height; with overlay the header covers the row.
 */
public class ItemDividerDecoration extends DividerDecoration {
    private final AdapterWrapper wrapper;
    private final boolean overlay;
    private RecyclerView.Adapter adapter;

    /**
     * Any change to the rows can change section bounds and header texts.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapper.invalidateHeaders();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapper.invalidateHeaders();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapper.invalidateHeaders();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapper.invalidateHeaders();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapper.invalidateHeaders();
        }
    };

    public ItemDividerDecoration(Context context, AdapterWrapper wrapper, boolean overlay, DecorationPosition position) {
        super(context);
        this.wrapper = wrapper;
        this.overlay = overlay;
    }

    /**
     * Follows the list's adapter, so headers are rebuilt when its rows change.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (!overlay && adapterPosition != RecyclerView.NO_POSITION && wrapper.isSectionStart(adapterPosition)) {
            outRect.top = wrapper.getHeaderView(adapterPosition).getHeight();
        }
    }

    /**
     * Headers are drawn before the rows (DecorationPosition.UnderItems, the one position there
     * is), so a row moving over a header covers it.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);

            if (adapterPosition != RecyclerView.NO_POSITION && wrapper.isSectionStart(adapterPosition)) {
                View header = wrapper.getHeaderView(adapterPosition);
                drawHeader(canvas, parent, header, headerTop(child, header));
            }
        }
    }

    /**
     * A sticky list pins the top row's section header over the rows until the next section's
     * header pushes it up.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (!wrapper.isSticky() || parent.getChildCount() == 0) {
            return;
        }
        int adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View header = wrapper.getHeaderView(adapterPosition);
        float top = Math.max(parent.getPaddingTop(), headerTop(parent.getChildAt(0), header));
        if (parent.getChildCount() > 1) {
            View next = parent.getChildAt(1);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && wrapper.isSectionStart(nextPosition)) {
                top = Math.min(top, headerTop(next, wrapper.getHeaderView(nextPosition)) - header.getHeight());
            }
        }
        drawHeader(canvas, parent, header, top);
    }

    private float headerTop(View child, View header) {
        return child.getTop() + child.getTranslationY() - (overlay ? 0 : header.getHeight());
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, View header, float top) {
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
