/*
 * onTextChanged requests a layout, and onLayout measures the text area and shrinks the size before
 * laying out. maxTextSize remembers the size last set through setTextSize, so each fit starts
 * again from that size rather than from an earlier shrunk one.
 */
package com.jalnenor.MSC.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size last set down to MIN_TEXT_SIZE px, until the
 * wrapped text fits inside the view.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns pixels, so maxTextSize is always in px whatever unit was passed.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The text area is the view size less compound padding, which includes any compound
        // drawables.
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        super.onLayout(changed, left, top, right, bottom);
    }

    private void fitText(int width, int height) {
        // Before the first real layout the size can be zero; the text then keeps its size.
        if (width <= 0 || height <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // The size steps down 1 px per try. Example: a max of 20 px with text that fits at 17
        // tries 20, 19, 18, 17 and stops there. Text that never fits ends at 8 px, and that size
        // is not tested.
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height) {
                break;
            }
            size--;
        }
        if (size != getTextSize()) {
            // Calling super skips the override, so shrinking leaves maxTextSize at the size last
            // set.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
