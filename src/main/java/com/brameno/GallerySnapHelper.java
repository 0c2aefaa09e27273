/*
 * Snaps a horizontal RecyclerView so the first visible item's start edge lines up with the list's
 * padded start, or its end edge with the padded end in a right-to-left layout. A scroll listener
 * records the last scroll direction, and findStartView reads it to decide how much of the first
 * item must show before that item is kept as the snap target. On a fling, findTargetSnapPosition
 * turns the fling distance into a whole number of items, capped at the number of items that fit
 * across the view. createScroller then animates to that item using calculateDistanceToFinalSnap.
 * No snap view is returned once the last item is visible, so the end of the list stays where it
 * was scrolled.
 */
package com.brameno;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import org.zalrivan.morningdew.app.App;

public class GallerySnapHelper extends SnapHelper {
    /**
     * The view this helper is attached to; createScroller, findStartView and distanceToCenter read
     * its Context, so they assume attachment has already happened.
     */
    private RecyclerView recyclerView;
    /**
     * True when the latest scroll moved toward larger x (dx > 0); a scroll with dx of 0, such as a
     * vertical-only one, resets it to false.
     */
    private boolean scrollingForward;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingForward = dx > 0;
        }
    };

    private OrientationHelper orientationHelper;

    /**
     * Averages the pixels per adapter position over the attached children. It finds the children
     * with the smallest and largest positions, takes the union of their decorated extents and
     * divides by the count of positions between them, inclusive. For children at positions 3 to 6
     * covering 0 to 1200 px, the result is 1200 / 4 = 300. It returns 1 when there are no children
     * or the span is empty, so callers never divide by zero.
     */
    private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int minPosView = RecyclerView.NO_POSITION;
        int maxPosView = RecyclerView.NO_POSITION;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1f;
        }
        int pos;
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            pos = layoutManager.getPosition(child);
            // Children being removed or not yet bound have no position and are left out of the
            // min/max search.
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (minPos > pos) {
                minPos = pos;
                minPosView = i;
            }
            if (maxPos < pos) {
                maxPos = pos;
                maxPosView = i;
            }
        }
        View minView = layoutManager.getChildAt(minPosView);
        View maxView = layoutManager.getChildAt(maxPosView);
        if (minView == null || maxView == null) {
            return 1f;
        }
        int start = Math.min(helper.getDecoratedStart(minView), helper.getDecoratedStart(maxView));
        int end = Math.max(helper.getDecoratedEnd(minView), helper.getDecoratedEnd(maxView));
        int distance = end - start;
        if (distance == 0) {
            return 1f;
        }
        return 1f * distance / ((maxPos - minPos) + 1);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Direction tracking stops on the old view first; SnapHelper itself is detached only when
        // the view really changes, so re-attaching to the same view keeps its fling handling.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            if (this.recyclerView != recyclerView) {
                super.attachToRecyclerView(null);
            }
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        // SnapHelper's own attach throws IllegalStateException when the view already has an
        // OnFlingListener, so it is called only when none is set; on a repeat attach to the same
        // view, this helper already is that listener and the call is skipped.
        if (recyclerView != null && recyclerView.getOnFlingListener() == null) {
            super.attachToRecyclerView(recyclerView);
        }
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // The snap target is chosen by edge, not by centre; findStartView holds the rules and the
        // cases that give null.
        return findStartView(layoutManager, getOrientationHelper(layoutManager));
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // The scroll vector is needed to learn whether positions grow leftward or rightward;
        // layout managers that cannot provide one get no fling target.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // deltaJumps sign comes from the velocity which may not match the order of children in
        // the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to
        // get the direction.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            // cannot get a vector for the given position.
            return RecyclerView.NO_POSITION;
        }
        // Counts how many whole items of the current size fit across the view. For a 1080 px view
        // with 300 px items this is 3, which caps a single fling at three positions either way.
        // The item's decorated width must not be 0.
        final int maxWidth = layoutManager.getWidth() / (getOrientationHelper(layoutManager).getDecoratedMeasurement(currentView));
        int hDeltaJump = 0;
        if (layoutManager.canScrollHorizontally()) {
            // Only horizontal velocity counts; layouts that cannot scroll horizontally leave the
            // jump at 0.
            hDeltaJump = computeSnapPositionOffset(layoutManager,
                    getOrientationHelper(layoutManager),
                    velocityX, 0);
            if (hDeltaJump > maxWidth) {
                hDeltaJump = maxWidth;
            } else if (hDeltaJump < -maxWidth) {
                hDeltaJump = -maxWidth;
            }
            // A negative x for the last item means positions grow leftward, so the jump is
            // mirrored to keep the fling moving toward the side the user threw.
            if (vectorForEnd.x < 0) {
                hDeltaJump = -hDeltaJump;
            }
        }
        // A fling too short to cross a whole item gives no target, and SnapHelper does not handle
        // this fling.
        if (hDeltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }
        // Keeps the target inside the adapter: with 10 items, current position 8 and a jump of 3,
        // the target 11 becomes 9.
        int targetPos = currentPosition + hDeltaJump;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    /**
     * Turns the fling's projected x distance from SnapHelper's calculateScrollDistance into an
     * item count, rounding toward zero. With 300 px per item, 750 px gives 2 and -750 px gives -2.
     * The only caller passes 0 for velocityY.
     */
    private int computeSnapPositionOffset(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
        int distance = calculateScrollDistance(velocityX, velocityY)[0];
        float distancePerChild = computeDistancePerChild(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        return (int) (distance > 0 ? Math.floor((float) distance / (float) distancePerChild) : Math.ceil((float) distance / (float) distancePerChild));
    }

    @Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            // Despite the name, this holds the child count and is used only to detect an empty
            // layout.
            int lastPos = layoutManager.getChildCount();
            if (lastPos == 0) {
                return null;
            }
            int firstVisiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (firstVisiblePos == RecyclerView.NO_POSITION) {
                return null;
            }
            int lastVisiblePos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // When the last item is already in view, no snap view is reported, so the list can
            // rest at its end instead of being pulled back to an item start.
            if (lastVisiblePos == layoutManager.getItemCount() - 1) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstVisiblePos);
            boolean isGridLayoutManager = layoutManager instanceof GridLayoutManager;
            final int quotient;
            // Sets how much of the first item must show to keep it. For a 300 px item, a linear
            // list needs 150 px. A grid needs 300 px when moving forward and 75 px otherwise.
            // A right-to-left layout direction inverts the direction.
            if (isGridLayoutManager) {
                int layoutDirection = recyclerView.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK;
                boolean forward = layoutDirection == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL ? !scrollingForward : scrollingForward;
                quotient = forward ? 1 : 4;
            } else {
                quotient = 2;
            }

            boolean returnStartView;
            // Read again here because the edge test below needs it for lists as well as grids.
            int layoutDirection = recyclerView.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK;
            if (layoutDirection == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) {
                // In right-to-left, the part of the first child that still shows is
                // getActivityOffset() minus the child's start. The child is kept if that part is
                // more than its size divided by quotient and its end is past 0.
                returnStartView = App.Companion.getInstance().getActivityOffset() - helper.getDecoratedStart(child) > helper.getDecoratedMeasurement(child) / quotient
                        && helper.getDecoratedEnd(child) > 0;
            } else {
                // In left-to-right, the part that still shows is the child's end edge. For a 300
                // px list item, an end at 160 keeps it (160 ≥ 150), while an end at 140 moves on
                // to the next item.
                returnStartView = helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / quotient
                        && helper.getDecoratedEnd(child) > 0;
            }

            if (returnStartView) {
                return child;
            }

            // Otherwise the next item is chosen: in a grid that is one span count of positions
            // further, and the result may be null if that item is not laid out.
            if (isGridLayoutManager) {
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                return layoutManager.findViewByPosition(firstVisiblePos + spanCount);
            } else {
                return layoutManager.findViewByPosition(firstVisiblePos + 1);
            }
        }
        return null;
    }

    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        // Created on the first call and then reused whatever layout manager is passed, since every
        // calculation here is horizontal.
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return orientationHelper;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(       // 计算位移
                                                     @NonNull RecyclerView.LayoutManager layoutManager,
                                                     @NonNull View targetView) {
        // Only x is filled; y stays 0, so a snap never moves vertically.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    @Override
    protected LinearSmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(@NonNull View targetView, @NonNull RecyclerView.State state, @NonNull Action action) {
                // Once the smooth scroll reaches the target view, the remaining distance is worked
                // out from the view's real position so the final motion lands its edge exactly.
                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                // With zero distance the deceleration time is 0, and no action is set.
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Sets milliseconds per pixel from screen density: at 480 dpi it is about 0.083
                // ms, so 1000 px at that rate takes about 83 ms.
                return 40f / displayMetrics.densityDpi;
            }

        };
    }

    /**
     * Despite the names, this compares edges, not centres. Normally it takes the child's start
     * minus the start after padding. In a right-to-left layout it takes the child's end minus the
     * end after padding.
     */
    private int distanceToCenter(@NonNull View targetView, OrientationHelper helper) {    // 边界计算
        final int childCenter;
        final int containerCenter;

        int layoutDirection = recyclerView.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK;
        if (layoutDirection == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) {
            childCenter = helper.getDecoratedEnd(targetView);
            containerCenter = helper.getEndAfterPadding();
        } else {
            childCenter = helper.getDecoratedStart(targetView);
            containerCenter = helper.getStartAfterPadding();
        }
        // A positive result means the child's edge lies past the container's edge; for a child
        // start of 120 and 20 px of padding, the list scrolls 100 px to line them up.
        return childCenter - containerCenter;
    }
}
