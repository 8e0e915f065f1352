/*
 * Grid layout manager that replaces the default three spans with as many columns of columnWidth as
 * fit across the list. The space is measured along the width for vertical lists and along the
 * height for horizontal ones.
 */
package com.jalnenor.MSC.adapter.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom GridLayoutManager with auto fit feature
 * by calculating the count of columns based on view width and column size.
 */

public class AutoFitGridLayoutManager extends GridLayoutManager {

    private boolean autoFit = true;
    private int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 3);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Runs only once, because autoFit turns false after the first layout, so later size
        // changes keep the span. For example, a vertical list 1000 wide with paddings of 20 gives
        // (980 - 20) / 300 = 3 spans, and the result is never below 1.
        if (autoFit && columnWidth > 0) {
            int totalWidth = getOrientation() == VERTICAL ? getWidth() - getPaddingRight() : getHeight() - getPaddingTop();
            int totalPadding = getOrientation() == VERTICAL ? getPaddingLeft() : getPaddingBottom();
            int spanCount = Math.max(1, (totalWidth - totalPadding) / columnWidth);
            setSpanCount(spanCount);
            autoFit = false;
        }
        super.onLayoutChildren(recycler, state);
    }

}
