package org.lorsavan.screenadapt.adapt

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.lorsavan.screenadapt.isPortrait

///
// 适配 RecyclerView 列数的适配项：竖屏 port 列，横屏 land 列。
///
open class SpanCountAdjuster(view: View?, private val port: Int, private val land: Int) : ScreenAdjuster(view) {

    override fun adapt() {
        val spanCount = if (isPortrait()) port else land
        // Only grid layout managers have columns; anything else is left as it is.
        when (val layoutManager = (view as? RecyclerView)?.layoutManager) {
            is GridLayoutManager -> layoutManager.spanCount = spanCount
            is StaggeredGridLayoutManager -> layoutManager.spanCount = spanCount
        }
    }
}
