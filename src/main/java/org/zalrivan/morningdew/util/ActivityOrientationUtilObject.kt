package org.zalrivan.morningdew.util

import android.app.Activity

/**
 * The functions of ActivityOrientationUtil.kt, reached as ActivityOrientationUtil.x (also from Java).
 */
object ActivityOrientationUtil {
    @JvmStatic
    fun isActivityTransparent(activity: Activity): Boolean = activity.isActivityTransparent()

    @JvmStatic
    fun setOrientationSafely(activity: Activity?, orientation: Int) =
        org.zalrivan.morningdew.util.setOrientationSafely(activity, orientation)
}
