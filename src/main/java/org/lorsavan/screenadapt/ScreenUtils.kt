/*
 * Reads screen state through a Context stored by setAppContext. getScreenSize, isLandscape,
 * isPortrait and isSmallestWidthReached dereference it with !!, so setAppContext must first run
 * with a non-null value. isSmallestWidthReached compares the configuration's smallest width in dp
 * with ScreenConfig.smallestWidth, and it is the check that gates every adaptation in ScreenAdapt.
 */
package org.lorsavan.screenadapt

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

// 屏幕工具函数。使用 [isSmallestWidthReached] 判断屏幕大小是否达到最小宽度，以开启适配。
private var appContext: Context? = null

fun setAppContext(context: Context?) {
    appContext = context
}

///
// 获取屏幕尺寸，单位为像素。
///
fun getScreenSize(): IntArray {
    val wm: WindowManager = appContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size = Point()
    // getRealSize, available from API 17, includes the system bar areas; earlier releases use
    // getSize, which may leave them out.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        wm.defaultDisplay.getRealSize(size)
    } else {
        wm.defaultDisplay.getSize(size)
    }
    return intArrayOf(size.x, size.y)
}

///
// 判断当前屏幕是否为横屏。
///
fun isLandscape(): Boolean =
    appContext!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

///
// 判断当前屏幕是否为竖屏。
///
fun isPortrait(): Boolean =
    appContext!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

///
// 判断屏幕大小是否达到最小宽度（dp）。
///
fun isSmallestWidthReached(): Boolean =
    appContext!!.resources.configuration.smallestScreenWidthDp >= ScreenConfig.smallestWidth

///
// 将 dp 转换为 px。
///
fun dpToPx(dp: Int): Int =
    (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
