/*
 * Passes the span count straight through to the support-library grid manager and changes only one
 * behaviour.
 */
package com.calrivan.aff.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that does not scroll by itself, so a list inside a scroll view lays out in full and the
 * outer view does the scrolling.
 */
public class GridLayoutManagerUtil extends GridLayoutManager {

    public GridLayoutManagerUtil(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false means the grid itself never handles vertical drags.
        return false;
    }
}
