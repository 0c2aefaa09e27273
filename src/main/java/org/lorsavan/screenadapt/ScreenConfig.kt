package org.lorsavan.screenadapt

/**
 * 屏幕适配的全局配置。
 */
internal object ScreenConfig {

    ///
    // 是否启用屏幕适配。默认启用。
    ///
    var enabled: Boolean = true

    ///
    // 屏幕最小宽度（dp）。默认 600，即当屏幕最小宽度达到 600dp 时才进行适配。
    ///
    var smallestWidth: Int = 600
}
