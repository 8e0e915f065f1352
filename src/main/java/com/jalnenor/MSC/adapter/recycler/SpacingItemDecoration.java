package com.jalnenor.MSC.adapter.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom ItemDecoration with edge spacing.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {


    private int spacing = 0;

    /**
     * Constructor
     * @param spacing double spacing around each grid item
     */
    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Each side gets half, so two neighbours add up to one full gap; integer division loses a
        // pixel for odd values, e.g. 5 gives 2 + 2.
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        outRect.bottom = spacing;
        // Top spacing only for the first three items
        outRect.top = parent.getChildAdapterPosition(view) <= 2 ? spacing : 0;
    }
}
