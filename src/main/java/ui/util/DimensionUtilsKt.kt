package ui.util

import android.content.Context
import android.content.res.Resources

/**
 * Converts specified [dp] value to pixels, with the system display metrics.
 */
fun dpToPx(dp: Int): Int = dp.dpToPx

/**
 * Converts specified [dp] value to pixels, with the system display metrics.
 */
fun dpToPx(dp: Float): Int = dp.dpToPx

/**
 * Converts specified [dp] value to pixels, with the metrics of [context].
 */
fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

/**
 * @return converted value in DP from [px] pixels
 */
fun pxToDp(px: Int): Int = px.pxToDp

/**
 * @return converted value in pixels from this DP value, as a Float
 */
fun Int.dpToPxFloat(): Float = this * (Resources.getSystem().displayMetrics.densityDpi / 160f)
