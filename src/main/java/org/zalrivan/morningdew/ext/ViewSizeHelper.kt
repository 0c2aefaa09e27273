package org.zalrivan.morningdew.ext

import android.view.View
import java.util.WeakHashMap

/**
 * Keeps a maximum width and height for views that have no such fields of their own.
 * Int.MAX_VALUE, the value until one is set, means no limit.
 */
object ViewSizeHelper {

    private val maximumWidths = WeakHashMap<View, Int>()
    private val maximumHeights = WeakHashMap<View, Int>()

    @JvmStatic
    fun getMaximumWidth(view: View): Int = maximumWidths[view] ?: Int.MAX_VALUE

    @JvmStatic
    fun setMaximumWidth(view: View, maximumWidth: Int) {
        maximumWidths[view] = maximumWidth
        view.requestLayout()
    }

    @JvmStatic
    fun getMaximumHeight(view: View): Int = maximumHeights[view] ?: Int.MAX_VALUE

    @JvmStatic
    fun setMaximumHeight(view: View, maximumHeight: Int) {
        maximumHeights[view] = maximumHeight
        view.requestLayout()
    }
}
