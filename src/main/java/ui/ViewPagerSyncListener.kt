/*
 * Keeps a ViewPager's horizontal scroll in proportion when the watched view's content width
 * changes, so the same page stays in view after a resize. It remembers the last non-zero width and
 * rescales scrollX by new width over old width.
 */
package ui

import android.view.View
import androidx.viewpager.widget.ViewPager

class ViewPagerSyncListener(private var viewPager: ViewPager) : View.OnLayoutChangeListener {
    private var lastWidth = 0

    override fun onLayoutChange(
        v: View?,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
        ol: Int,
        ot: Int,
        or: Int,
        ob: Int,
    ) {
        val width = r - l - v!!.paddingLeft - v.paddingRight
        if (width == 0) {
            return
        }

        // The first non-zero width is only recorded; with no earlier width there is nothing to
        // rescale.
        if (lastWidth == 0) {
            lastWidth = width
            return
        }

        if (lastWidth == width) return

        scrollToProportional(
            viewPager, viewPager.scrollX, width, lastWidth
        )

        lastWidth = width
    }

    private fun scrollToProportional(
        pager: ViewPager, scrollX: Int, newWidth: Int, oldWidth: Int
    ) {
        // Long arithmetic avoids Int overflow in the product. For example, scrollX 2000 with the
        // width going from 1000 to 800 gives 1600.
        val scroll = (scrollX.toLong() * newWidth / oldWidth).toInt()
        pager.scrollTo(scroll, pager.scrollY)
    }

}
