/*
 * Applies a requested screen orientation to an activity, except on API 26, where it goes to the
 * first BaseActivity in ActivityUtils' activity list whose theme is not translucent.
 * isActivityTransparent supplies that check.
 */
package org.zalrivan.morningdew.util

import android.app.Activity
import android.os.Build
import android.util.TypedValue
import com.blankj.utilcode.util.ActivityUtils
import org.zalrivan.morningdew.base.BaseActivity

fun Activity.isActivityTransparent(): Boolean {
    val typedValue = TypedValue()

    // If the theme lacks the attribute, resolveAttribute returns false, so the activity counts as
    // opaque. A resolved true boolean has nonzero data.
    return this.theme.resolveAttribute(android.R.attr.windowIsTranslucent, typedValue, true) && typedValue.data != 0
}


fun setOrientationSafely(activity: Activity?, orientation: Int) {
    if(activity == null) {
        return
    }
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
        activity.requestedOrientation = orientation
    } else {
        // On API 26 only the first opaque BaseActivity gets the orientation
        var firstFound = false
        ActivityUtils.getActivityList().forEach { act ->
            if (act is BaseActivity && !act.isActivityTransparent() && !firstFound) {
                act.requestedOrientation = orientation
                firstFound = true
            }
        }
    }
}
