package org.zalrivan.morningdew.ext

import android.app.Activity
import android.content.Context

/*
 * The screen-metric functions of WindowInsetsExt.kt in the forms callers use: the context as an
 * argument, and WindowInsetsExt.x from Java.
 */

fun getScreenMaxSize(context: Context?): Int = context.getScreenMaxSize()

fun getScreenMinSize(context: Context?): Int = context.getScreenMinSize()

fun getRealScreenWidth(context: Context?): Int = context.getRealScreenWidth()

fun getScreenHeight(activity: Activity?): Int = activity.getScreenHeight()

fun getRealScreenHeight(activity: Activity?): Int = activity.getRealScreenHeight()

object WindowInsetsExt {
    @JvmStatic
    fun getTopCutoutHeight(activity: Activity): Int = activity.getTopCutoutHeight()
}
