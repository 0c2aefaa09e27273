/*
 * A MarginAdjuster with landscape value 0 whose portrait value is port plus half the width-height
 * difference; for example, a 1600x2560 screen adds 480.
 */
package org.lorsavan.screenadapt.adapt

import android.view.View
import org.lorsavan.screenadapt.getScreenSize
import kotlin.math.abs

///
// 竖屏值为 port 加上屏幕宽高差一半的 [MarginAdjuster]。
///
class HalfScreenStartAdjuster(view: View, port: Int) : MarginAdjuster(view, port, 0) {

    init {
        val screenSize = getScreenSize()
        val offset = abs(screenSize[0] - screenSize[1]) / 2
        setPortValue(port + offset)
    }

}
