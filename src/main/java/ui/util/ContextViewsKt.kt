package ui.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * @return inflated view from layout resource
 */
fun Context.inflate(layoutResId: Int): View = inflateView(layoutResId, null, false)

/**
 * Converts specified [dp] value to pixels
 */
fun Context.dpToPx(dp: Int): Int = (dp * displayMetrics.density + 0.5).toInt()

/**
 * Obtains Display Metrics from current [Context] resources
 */
val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics


/**
 * Inflates view from specified resource, attaching it to specified [parent]
 * according to [attachToRoot] flag
 */
fun Context.inflateInto(layoutResId: Int, parent: ViewGroup, attachToRoot: Boolean) = inflateView(layoutResId, parent, attachToRoot)

/**
 * With a null parent the root element's layout params are dropped; inflateInto passes a parent so
 * they apply, attached or not.
 */
private fun Context.inflateView(layoutResId: Int, parent: ViewGroup?, attachToRoot: Boolean): View
        = LayoutInflater.from(this).inflate(layoutResId, parent, attachToRoot)
