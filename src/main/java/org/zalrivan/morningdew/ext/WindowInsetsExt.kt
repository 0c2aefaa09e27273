/*
 * Screen size and cutout queries for contexts and activities, mostly passed through to
 * DisplayUtil. getTopCutoutHeight and hasDisplayCutout read the display cutout from the decor
 * view's root window insets. They report 0 or false below API 28 or when the insets are null, as
 * they are before the view is attached.
 */
package org.zalrivan.morningdew.ext

import android.app.Activity
import android.content.Context
import android.os.Build
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.util.DisplayUtil

fun Context?.getScreenMaxSize(): Int {
    // False asks DisplayUtil for the longer side of the screen; getScreenMinSize below passes true.
    return DisplayUtil.getScreenDimension(this, false)
}

fun Context?.getScreenMinSize(): Int {
    // True asks for the shorter side.
    return DisplayUtil.getScreenDimension(this, true)
}

fun Activity.getNetImageType2(): String = DisplayUtil.getNetImageType(this)

/**
 * 解决ApplicationContext net图片分辨率
 */
fun Context.getNetImageTypeOrDefault(): String {
    // Uses App.instance's current activity, not the receiver, and falls back to "md" when there is
    // none.
    return App.instance.currentActivity?.getNetImageType2() ?: "md"
}

fun Context.getScreenWidth() = DisplayUtil.getScreenHeight(this)

/**
 * 一体机真实高度，长乘高
 */
fun Activity?.getScreenHeight() = DisplayUtil.getRealScreenHeight(this)

fun Context?.getActivityScreenHeightOrZero(): Int {
    // Null and non-activity contexts give 0.
    return if (this is Activity) {
        DisplayUtil.getRealScreenHeight(this)
    } else {
        0
    }
}

/**
 * 一体机真实高度，短乘高
 */
fun Activity?.getRealScreenHeight() = DisplayUtil.getRealScreenWidth(this)

fun Context?.getRealScreenWidth() = DisplayUtil.getRealScreenWidth(this)

fun Context.getStatusBarHeightFromContext(): Int {
    return DisplayUtil.getStatusBarHeight(this)
}

/**
 * 获取顶部刘海高度 API 域 >= 28(安卓 9.0) 的时候才可以
 */
fun Activity.getTopCutoutHeight(): Int {
    // Adds up the heights of cutout rectangles that touch the top edge. One rect from 0 to 80
    // gives 80, and a rect whose top is not 0 is ignored.
    var cutoutHeight = 0
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val decorView = window.decorView ?: return cutoutHeight
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val windowInsets = decorView.rootWindowInsets ?: return cutoutHeight
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val safeInset = windowInsets.displayCutout
                if (null != safeInset) {
                    val rects = safeInset.boundingRects
                    for (rect in rects) {
                        if (rect.top == 0) {
                            cutoutHeight += rect.bottom - rect.top
                        }
                    }
                }
            }
        }
    }
    return cutoutHeight
}

/**
 * 是否存在刘海
 */
fun Activity.hasDisplayCutout(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val windowInsets = window.decorView.rootWindowInsets ?: return false
        val displayCutout = windowInsets.displayCutout
        if (displayCutout != null) {
            // Returns true as soon as the insets carry a cutout whose boundingRects is non-null.
            if (displayCutout.boundingRects != null) {
                return true
            }
        }
    }
    return false
}
