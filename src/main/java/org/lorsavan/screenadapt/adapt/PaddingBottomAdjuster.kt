/*
 * Sets only a view's bottom padding, from port in portrait or land otherwise (dp to px), and keeps
 * its start, top and end padding.
 */
package org.lorsavan.screenadapt.adapt

import android.view.View
import org.lorsavan.screenadapt.dpToPx
import org.lorsavan.screenadapt.isPortrait

///
// 适配 view 下内边距的适配项。port、land：单位 dp。
///
class PaddingBottomAdjuster(view: View?, private val port: Int, private val land: Int) : ScreenAdjuster(view) {

    override fun adapt() {
        val view = view ?: return
        view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, dpToPx(if (isPortrait()) port else land))
    }
}
