/*
 * Adapts ViewPager page-change callbacks to optional Kotlin lambdas held in private fields. Each
 * callback invokes its lambda only when one is set, and does nothing otherwise.
 */
package org.zalrivan.morningdew.ext

import androidx.viewpager.widget.ViewPager

class PageChangeListener : ViewPager.OnPageChangeListener {
    private var scrollListener: ((Int, Float, Int) -> Unit)? = null

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        scrollListener?.invoke(position, positionOffset, positionOffsetPixels)
    }

    private var pageSelectedListener: ((Int) -> Unit)? = null

    /**
     * Only one page-selected lambda is kept, so each call replaces the one set before it.
     */
    fun setOnPageSelectedListener(listener: (Int) -> Unit) {
        pageSelectedListener = listener
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollStateListener?.invoke(state)
    }

    override fun onPageSelected(position: Int) {
        pageSelectedListener?.invoke(position)
    }

    private var scrollStateListener: ((Int) -> Unit)? = null
}
