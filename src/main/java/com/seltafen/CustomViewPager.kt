package com.seltafen

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View

import androidx.viewpager.widget.ViewPager

import java.util.ArrayList
import java.util.Collections

internal class CustomViewPager : ViewPager {

    private val childDistances =
        ArrayList<Int>()
    private val childIndexByDistance: SparseArray<Int> =
        SparseArray<Int>()

    constructor(context: Context) : super(context) {
        setupViewPager()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupViewPager()
    }


    private fun centerX(v: View): Int {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // Uses screen coordinates, so the pager and its children are compared in the same space.
        return location[0] + v.width / 2
    }

    private fun setupViewPager() {
        clipToPadding = false
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    // Draws the children farthest from the pager's center first, so the centered page ends up on top.
    override fun getChildDrawingOrder(childCount: Int, n: Int): Int {
        var index = n
        // Rebuilds the order on the first pass and whenever the child count changes; later passes
        // reuse the sorted list.
        if (index == 0 || childIndexByDistance.size() != childCount) {
            childDistances.clear()
            childIndexByDistance.clear()
            val centerX = centerX(this)

            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val v = child
                var distance =
                    Math.abs(centerX - centerX(v))
                // Children at equal distance would share a key, so a later one is shifted up to the next free key.
                while (childIndexByDistance[distance] != null) {
                    distance++

                }
                childDistances.add(distance)
                childIndexByDistance.append(distance, i)
            }
            Collections.sort(childDistances)

        }
        // Pass 0 takes the largest distance, so the farthest child draws first and the nearest
        // child draws last.
        return childIndexByDistance[childDistances[childCount - 1 - index]]
    }
}
