package com.gn.codebase.customview.decoration;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The theme's list divider under every row of a vertical list.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
