/*
 * Holds one listener, replaced on each set. onScrollChanged lets the base class update first, then
 * forwards the new and old offsets with this view as the source.
 */
package com.jalnenor.MSC.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll to its ScrollListener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * Null until set. Setting null stops the notifications.
     */
    private ScrollListener scrollViewListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            // Runs for every scroll change, whether from touch, fling or a scrollTo call. Offsets
            // are in pixels.
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
