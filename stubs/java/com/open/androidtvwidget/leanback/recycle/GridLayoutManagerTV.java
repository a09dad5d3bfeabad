/*
 * Stand-in for the androidtvwidget library (com.open.androidtvwidget), which no registry serves:
 * the grid layout manager of a RecyclerViewTV. The project only makes one with a span count.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class GridLayoutManagerTV extends GridLayoutManager {

    public GridLayoutManagerTV(Context context, int spanCount) {
        super(context, spanCount);
    }
}
