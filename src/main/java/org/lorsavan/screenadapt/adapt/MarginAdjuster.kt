package org.lorsavan.screenadapt.adapt

import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import org.lorsavan.screenadapt.dpToPx
import org.lorsavan.screenadapt.isPortrait

///
// 适配 view 左右（起始、结束）外边距的适配项。port、land：单位 dp。
///
open class MarginAdjuster(view: View?, private var port: Int, private val land: Int) : ScreenAdjuster(view) {

    fun setPortValue(value: Int) {
        port = value
    }

    override fun adapt() {
        // A missing view or one without margin params is left as it is.
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val px = dpToPx(if (isPortrait()) port else land)
        MarginLayoutParamsCompat.setMarginStart(params, px)
        MarginLayoutParamsCompat.setMarginEnd(params, px)
        params.leftMargin = px
        params.rightMargin = px
        view.layoutParams = params
    }
}
