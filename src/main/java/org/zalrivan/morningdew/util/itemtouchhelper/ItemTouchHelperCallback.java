/*
 * Restricts and decorates drag interactions for a RecyclerView through ItemTouchHelper, passing
 * selection, release and move events to an ItemTouchAdapter listener. Long-press dragging and
 * swipe gestures are both off, so a drag has to be started by calling startDrag on the
 * ItemTouchHelper. While a row is drawn during a drag, onChildDraw passes its vertical offset
 * through clampSwipeDelta, which reads pinnedPosition and overwrites lastPosition on each call.
 */
package org.zalrivan.morningdew.util.itemtouchhelper;

import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.zalrivan.morningdew.util.itemtouchhelper.ItemTouchAdapter;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchAdapter listener = null;
    private int pinnedPosition;
    private int lastPosition;
    private boolean useStoredLastPosition = false;

    public ItemTouchHelperCallback() {
    }

    /**
     * Only vertical LinearLayoutManager lists are clamped; other layouts get dY unchanged. Example
     * with 5 items: lastPosition becomes 4, and pinnedPosition defaults to 0. Row 0 dragged by -30
     * returns 0 and by +20 returns 20, row 4 dragged by +15 returns 0, and row 2 keeps any dY. If
     * the pinned row is also the last row, every row is held at 0.
     */
    private float clampSwipeDelta(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return dY;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        if (linearLayoutManager.getOrientation() != LinearLayoutManager.VERTICAL) {
            return dY;
        }

        int position = viewHolder.getLayoutPosition();
        // Recomputed from the adapter's count on every draw unless useStoredLastPosition is set,
        // so it follows inserts and removals; this needs a non-null adapter.
        lastPosition = useStoredLastPosition ? lastPosition : recyclerView.getAdapter().getItemCount() - 1;
        if (pinnedPosition == lastPosition) {
            return 0f;
        }
        if (position == pinnedPosition) {
            return dY < 0f ? 0f : dY;
        }
        if (position == lastPosition && dY > 0f) {
            return 0f;
        }
        return dY;
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //Not in normal state
            //Set background color while moving
            viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(2131100273));

            if (listener != null)
                listener.onItemSelected(viewHolder.getAdapterPosition());
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //Restore background color
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

        // Runs once the interaction has ended; the reported position can be
        // RecyclerView.NO_POSITION if the row is no longer bound.
        if (listener != null)
            listener.onItemCleared(viewHolder.getAdapterPosition());

        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe directions are declared, but because isItemViewSwipeEnabled returns false, no
        // gesture ever starts one.
        return makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper that the item took the target's slot; reordering
        // the data is left to the listener.
        return listener != null && listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public ItemTouchHelperCallback(ItemTouchAdapter listener) {
        super();
        this.listener = listener;
    }

    public void setPinnedPosition(int position) {
        pinnedPosition = position;
    }

    /**
     * Is Android long click, where the item can be moved without explicitly activating using a drag handle
     *
     * @return true if it can be dragged
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Whether ItemTouchHelper should start a swipe operation if a pointer is swiped
     * over the View.
     *
     * @return true if ItemTouchHelper should start swiping an item when user swipes a pointer
     * over the View, false if ItemTouchHelper should never start swiping an item.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only the offset handed to super is clamped, so the row's drawn translation stays inside
        // the allowed range.
        float clampedDY = clampSwipeDelta(recyclerView, viewHolder, dY);

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, clampedDY, actionState, isCurrentlyActive);
    }
}
