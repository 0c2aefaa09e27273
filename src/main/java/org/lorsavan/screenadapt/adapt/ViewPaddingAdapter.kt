package org.lorsavan.screenadapt.adapt

import android.view.View

///
// 适配 view 上内边距的适配项。port、land：单位 dp。
///
class ViewPaddingAdapter(view: View?, port: Int, land: Int) : PaddingTopAdjuster(view, port, land)
