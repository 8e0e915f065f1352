/*
 * Gives every item left and bottom spacing and adds top spacing only to the first topRowCount
 * adapter positions. With spacing 8 and topRowCount 3, positions 0–2 get an 8-pixel top, and
 * position 3 gets none, resting on the 8-pixel bottom of the item above.
 */
package app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int topRowCount;

    public SpacingItemDecoration(int spacing, int topRowCount) {
        this.spacing = spacing;
        this.topRowCount = topRowCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.bottom = spacing;
        // Only items whose adapter position is below topRowCount also get top spacing.
        outRect.top = (parent.getChildAdapterPosition(view) < topRowCount) ? spacing : 0;
    }
}
