/*
 * Draws the theme's list divider at each child of a RecyclerView, choosing the pass from the
 * orientation. VERTICAL draws horizontal strips along each child's bottom, and HORIZONTAL draws
 * vertical strips along each child's trailing edge. Both passes place the divider inside the
 * child's decorated bounds and follow its translation, so an animated item carries its divider.
 * Both also ask isDividerNeeded, which drops dividers only for the last row or column of a
 * GridLayoutManager. The divider's intrinsic size sets its thickness.
 */
package org.zalrivan.morningdew.view.itemdecoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;

    private final Rect bounds = new Rect();

    public DividerDecoration(Context context, int orientation) {
        // The drawable must be read before recycle hands the TypedArray back.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // Saved and restored around the pass so the padding clip does not affect later drawing on
        // the same canvas.
        canvas.save();
        final int top;
        final int bottom;

        // With clipToPadding the divider spans only the content area and is clipped to it.
        // Otherwise it runs the full height of the list.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isDividerNeeded(parent, child)) {
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);

                final int dividerRight;
                // When the layout direction is RTL (1), the divider goes at the child's left bound instead of its
                // right.
                if (parent.getLayoutManager().getLayoutDirection() == 1) {
                    dividerRight = bounds.left + Math.round(child.getTranslationX());
                } else {
                    dividerRight = bounds.right + Math.round(child.getTranslationX());
                }
                // Example: bounds ending at 300, a translation of 12.4 and a 2-pixel divider give
                // right = 312 and left = 310.
                final int dividerLeft = dividerRight - divider.getIntrinsicWidth();
                divider.setBounds(dividerLeft, top, dividerRight, bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isDividerNeeded(parent, child)) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // The divider occupies the last pixels inside the child's bounds, not the space
                // below them.
                final int dividerBottom = bounds.bottom + Math.round(child.getTranslationY());
                final int translationY = dividerBottom - divider.getIntrinsicHeight();
                divider.setBounds(left, translationY, right, dividerBottom);
                divider.draw(canvas);
            }
        }

        canvas.restore();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there are no bounds to measure, so nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    protected boolean isDividerNeeded(RecyclerView parent, View child) {
        boolean needed = true;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            final int position = parent.getChildAdapterPosition(child);

            final int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            final int itemCount = parent.getAdapter().getItemCount();
            // Example: 7 items in 3 spans leave 1 over, so rows = 2 + 1 = 3. In VERTICAL only
            // position 6 (6 / 3 = 2) loses its divider. In HORIZONTAL, positions 2 and 5 lose
            // theirs, since position % 3 == 2 for each.
            final int lastColumnItems = itemCount % spanCount;
            int rows = itemCount / spanCount;
            if (lastColumnItems != 0) {
                rows += 1;
            }

            if (orientation == LinearLayoutManager.HORIZONTAL) {
                if (position % spanCount == spanCount - 1) {
                    needed = false;
                }
            } else {
                if (position / spanCount == rows - 1) {
                    needed = false;
                }
            }
        }

        return needed;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    /**
     * Any value other than the two LinearLayoutManager constants throws IllegalArgumentException,
     * including when called from the constructor.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }
}
