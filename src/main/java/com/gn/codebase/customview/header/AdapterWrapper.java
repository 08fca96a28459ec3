package com.gn.codebase.customview.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Builds and keeps one header view per header id for a list, each bound to the first row that
 * asked for it and measured to the list's width.
 */
public class AdapterWrapper {
    private final RecyclerView parent;
    private final StickyHeaderCallbacks callbacks;
    private final boolean sticky;
    private final HashMap<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    /**
     * With sticky set, the header of the top row's section stays pinned at the top of the list
     * until the next section's header pushes it out.
     */
    public AdapterWrapper(RecyclerView parent, StickyHeaderCallbacks callbacks, boolean sticky) {
        this.parent = parent;
        this.callbacks = callbacks;
        this.sticky = sticky;
    }

    public boolean isSticky() {
        return sticky;
    }

    /**
     * True for the first row and for every row whose header id differs from the row above.
     */
    public boolean isSectionStart(int position) {
        return position == 0 || callbacks.getHeaderId(position) != callbacks.getHeaderId(position - 1);
    }

    public View getHeaderView(int position) {
        long headerId = callbacks.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);

        if (holder == null) {
            View view = callbacks.createHeaderView(parent);
            holder = view != null ? new RecyclerView.ViewHolder(view) { } : callbacks.createHeaderViewHolder(parent);
            callbacks.bindHeaderView(holder, position);
            headers.put(headerId, holder);
        }

        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Measured again only when new or when the list's width has changed.
        if (header.isLayoutRequested() || header.getWidth() != width) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                header.setLayoutParams(params);
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = params.height >= 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }

    /**
     * Drops the built headers, so they are made and bound again from the current rows.
     */
    public void invalidateHeaders() {
        headers.clear();
    }
}
