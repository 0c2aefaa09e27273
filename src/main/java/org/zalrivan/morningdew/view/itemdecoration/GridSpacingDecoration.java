/*
 * Spaces the cells of a GridLayoutManager list so every gap between neighboring columns equals
 * spacing, split across the facing sides, with no space at the outer edges. With includeEdge, each
 * row after the first also gets spacing above it.
 */
package org.zalrivan.morningdew.view.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);

        int i = position % column;
        // Example: spacing 12 in 3 columns gives column 0 left 0 and right 8, column 1 left 4 and
        // right 4, and column 2 left 8 and right 0. Each gap totals 12.
        outRect.left = i * spacing / column;
        outRect.right = spacing - (i + 1) * spacing / column;

        if (includeEdge) {
            if (position >= column)
                outRect.top = spacing;
        }
    }
}
