/*
 * Resolves color state lists against the top activity, or against the application when no activity
 * is on top.
 */
package org.zalrivan.morningdew.util

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

private val singleState = IntArray(1)

private val singleStateBuffer = IntArray(1)

fun getColorStateList(resId: Int): ColorStateList {
    // The !! throws if ContextCompat returns null for resId.
    return ContextCompat.getColorStateList(getAppContext(), resId)!!
}


fun getAppContext(): Context = ActivityUtils.getTopActivity() ?: Utils.getApp()!!
