/*
 * Sets a view's start and end padding to one px value, from port in portrait or land otherwise,
 * and keeps its top and bottom padding.
 */
package org.lorsavan.screenadapt.adapt

import android.view.View
import org.lorsavan.screenadapt.dpToPx
import org.lorsavan.screenadapt.isPortrait

///
// 适配 view 左右（起始、结束）内边距的适配项。port、land：单位 dp。
///
open class PaddingAdjuster(view: View?, private var port: Int, private val land: Int) : ScreenAdjuster(view) {

    /**
     * Changes only the portrait value, and only at the next adapt call.
     */
    fun setPortValue(value: Int) {
        port = value
    }

    override fun adapt() {
        val view = view ?: return
        val px = dpToPx(if (isPortrait()) port else land)
        view.setPaddingRelative(px, view.paddingTop, px, view.paddingBottom)
    }
}
