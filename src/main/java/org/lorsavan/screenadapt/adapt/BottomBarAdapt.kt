package org.lorsavan.screenadapt.adapt

import android.view.View

///
// 适配底部导航栏的上内边距。port、land：单位 dp。
///
class BottomBarAdapt(view: View?, port: Int, land: Int) : PaddingTopAdjuster(view, port, land)
