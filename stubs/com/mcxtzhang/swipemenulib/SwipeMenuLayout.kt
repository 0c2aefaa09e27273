// Stand-in for SwipeDelMenuLayout's SwipeMenuLayout (com.github.mcxtzhang:SwipeDelMenuLayout, JitPack only, not
// served): a row whose first child is the content and whose other children are menu buttons hidden beside it;
// dragging the row sideways reveals them, and it snaps open or closed on release.
package com.mcxtzhang.swipemenulib

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var swipeEnable = true
    private var leftSwipe = true
    private var menuWidth = 0
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false
    private var animator: ValueAnimator? = null

    fun setSwipeEnable(swipeEnable: Boolean) {
        this.swipeEnable = swipeEnable
    }

    /** true: the menu sits on the right and opens with a swipe to the left; false: the other way round. */
    fun setLeftSwipe(leftSwipe: Boolean): SwipeMenuLayout {
        if (this.leftSwipe != leftSwipe) {
            this.leftSwipe = leftSwipe
            quickClose()
            requestLayout()
        }
        return this
    }

    fun isExpanded(): Boolean = scrollX != 0

    fun quickClose() {
        animator?.cancel()
        scrollTo(0, 0)
    }

    fun smoothClose() {
        smoothScrollTo(0)
    }

    private fun smoothExpand() {
        smoothScrollTo(if (leftSwipe) menuWidth else -menuWidth)
    }

    private fun smoothScrollTo(x: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, x).apply {
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        menuWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                width = child.measuredWidth
                height = child.measuredHeight
            } else {
                // Menu buttons take the content's height.
                child.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, child.layoutParams.width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )
                menuWidth += child.measuredWidth
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        var right = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (i == 0) {
                child.layout(0, 0, child.measuredWidth, child.measuredHeight)
                right = child.measuredWidth
            } else if (leftSwipe) {
                child.layout(right, 0, right + child.measuredWidth, child.measuredHeight)
                right += child.measuredWidth
            } else {
                child.layout(left - child.measuredWidth, 0, left, child.measuredHeight)
                left -= child.measuredWidth
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                lastX = ev.rawX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (swipeEnable && abs(ev.rawX - downX) > touchSlop) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_UP -> if (isExpanded() && ev.x + scrollX < getChildAt(0).right) {
                // A tap on the content of an open row closes it instead of clicking the content.
                smoothClose()
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Without a child taking the touch, the drag starts here instead of being intercepted.
                if (!dragging && swipeEnable && abs(event.rawX - downX) > touchSlop) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (!dragging) return true
                val dx = (lastX - event.rawX).toInt()
                val target = scrollX + dx
                val min = if (leftSwipe) 0 else -menuWidth
                val max = if (leftSwipe) menuWidth else 0
                scrollTo(target.coerceIn(min, max), 0)
                lastX = event.rawX
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                parent?.requestDisallowInterceptTouchEvent(false)
                // Only the distance dragged decides here, so a row dragged past half the menu
                // width opens and any shorter drag closes it; the library also opens or closes a
                // row on a fast fling and closes any other open row when one opens, and this stub
                // does neither.
                if (abs(scrollX) > menuWidth / 2) smoothExpand() else smoothClose()
            }
        }
        return true
    }
}
