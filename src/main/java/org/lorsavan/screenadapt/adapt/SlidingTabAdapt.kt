/*
 * Sets a SlidingTabLayout's tab padding from port or land by orientation; a null layout is
 * skipped.
 */
package org.lorsavan.screenadapt.adapt

import com.flyco.tablayout.SlidingTabLayout
import org.lorsavan.screenadapt.isPortrait

///
// 适配 SlidingTabLayout 的标签内边距。port、land：单位 dp。
///
class SlidingTabAdapt(private val tabLayout: SlidingTabLayout?, private val port: Int, private val land: Int) :
    ScreenAdjuster(tabLayout) {

    override fun adapt() {
        // Unlike the other adjusters, no dpToPx happens here; the raw number goes in as a float.
        tabLayout?.tabPadding = (if (isPortrait()) port else land).toFloat()
    }
}
