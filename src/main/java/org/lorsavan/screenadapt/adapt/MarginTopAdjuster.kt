/*
 * Sets a view's top margin to port dp in portrait or land dp otherwise, converted to px, each time
 * adapt runs.
 */
package org.lorsavan.screenadapt.adapt

import android.view.View
import android.view.ViewGroup
import org.lorsavan.screenadapt.dpToPx
import org.lorsavan.screenadapt.isPortrait

///
// 适配 view 上外边距的适配项。port、land：单位 dp。
///
open class MarginTopAdjuster(view: View?, private val port: Int, private val land: Int) : ScreenAdjuster(view) {

    override fun adapt() {
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = dpToPx(if (isPortrait()) port else land)
        // Assigning the params back makes the view lay out again with the new margin.
        view.layoutParams = params
    }
}
