package org.lorsavan.screenadapt.adapt

import android.view.View

///
// 适配 view 上外边距的适配项。port、land：单位 dp。
///
class ViewMarginAdapt(view: View?, port: Int, land: Int) : MarginTopAdjuster(view, port, land)
