package org.lorsavan.screenadapt.adapt

import android.view.View

///
// 适配 view 与上方的间距（上外边距）。port、land：单位 dp。
///
class SpacingAdapter(view: View?, port: Int, land: Int) : MarginTopAdjuster(view, port, land)
