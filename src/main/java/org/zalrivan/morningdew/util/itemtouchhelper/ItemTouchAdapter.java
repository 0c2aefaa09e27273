package org.zalrivan.morningdew.util.itemtouchhelper;

/**
 * Receives the drag events of ItemTouchHelperCallback, by adapter position.
 */
public interface ItemTouchAdapter {

    void onItemSelected(int position);

    /**
     * @return true if the item was moved
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemCleared(int position);
}
