/*
 * Gives each staggered-grid item the same space on all four sides, half the configured value each,
 * so two neighbors end up twice that half apart. Items laid across all spans get none.
 */
package org.zalrivan.morningdew.view.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public StaggeredSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // When lp.isFullSpan() is true the item gets no spacing.
        if (lp.isFullSpan()) {
            outRect.set(0, 0, 0, 0);
        } else {
            lp.getSpanIndex();
            parent.getChildAdapterPosition(view);
            parent.getAdapter().getItemCount();
            // Integer division: spacing 9 gives 4 per side, so neighbors sit 8 apart.
            int spacing2 = spacing / 2;
            outRect.set(spacing2, spacing2, spacing2, spacing2);
        }
    }
}
