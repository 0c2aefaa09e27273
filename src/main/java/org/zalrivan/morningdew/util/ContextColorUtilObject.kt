package org.zalrivan.morningdew.util

import android.content.Context
import android.content.res.ColorStateList

/**
 * The functions of ContextColorUtil.kt, reached as ContextColorUtil.x (also from Java).
 */
object ContextColorUtil {
    @JvmStatic
    fun getAppContext(): Context = org.zalrivan.morningdew.util.getAppContext()

    @JvmStatic
    fun getColorStateList(resId: Int): ColorStateList = org.zalrivan.morningdew.util.getColorStateList(resId)
}
