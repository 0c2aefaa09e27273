package org.zalrivan.morningdew.ext

import com.google.gson.GsonBuilder

/**
 * 转换成json字符串
 */
fun <T> List<T>.toJsonWithVersion(version: Int): String = GsonBuilder().setVersion(version.toDouble()).create().toJson(this)
