package org.lorsavan.screenadapt.adapt

import android.view.View

///
// 适配底部导航栏的左右（起始、结束）内边距。port、land：单位 dp。
///
class BottomBarAdapt(view: View?, port: Int, land: Int) : PaddingAdjuster(view, port, land)
