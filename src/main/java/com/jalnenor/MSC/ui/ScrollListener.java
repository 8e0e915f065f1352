/*
 * Callback shared by both observable scroll views. scrollView tells which view moved, so one
 * listener can serve several.
 */
package com.jalnenor.MSC.ui;

import android.view.View;

/**
 * Told of each scroll of an ObservableScrollView or ObservableHorizontalScrollView.
 */
public interface ScrollListener {
    void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);
}
