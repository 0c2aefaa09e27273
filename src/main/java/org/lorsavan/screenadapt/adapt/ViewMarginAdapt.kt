package org.lorsavan.screenadapt.adapt

import android.view.View

///
// 适配 view 左右（起始、结束）外边距的适配项。port、land：单位 dp。
///
class ViewMarginAdapt(view: View?, port: Int, land: Int) : MarginAdjuster(view, port, land)
