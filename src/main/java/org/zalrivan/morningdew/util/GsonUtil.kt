package org.zalrivan.morningdew.util

import com.google.gson.Gson

/**
 * The shared Gson of GsonHolder, reached as GsonUtil.get().
 */
object GsonUtil {
    fun get(): Gson = GsonHolder.gson
}
