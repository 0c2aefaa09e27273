/*
 * Adds list spacing by position. In VERTICAL the first item gets spacing above and below, and each
 * later item gets spacing only below. Any other orientation puts spacing after each item except
 * the last.
 */
package org.zalrivan.morningdew.view.itemdecoration;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
        private int orientation;
        private int spacing;

        public LinearSpacingDecoration(int spacing, int orientation) {
            this.spacing = spacing;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect rect, int itemPosition, RecyclerView parent) {
            if (orientation == RecyclerView.VERTICAL) {
                // Example: spacing 8 with 3 items gives item 0 top 8 and bottom 8, while items 1
                // and 2 get bottom 8 only.
                if (itemPosition == 0) {
                    rect.set(0, spacing, 0, spacing);
                } else if (itemPosition > 0 && itemPosition < parent.getAdapter().getItemCount()) {
                    rect.set(0, 0, 0, spacing);
                }
            } else {
                // Example: with 3 items and spacing 8, items 0 and 1 get right 8, and item 2 is
                // left untouched.
                if (itemPosition < parent.getAdapter().getItemCount() - 1) {
                    rect.set(0, 0, spacing, 0);
                }
            }
        }
    }
