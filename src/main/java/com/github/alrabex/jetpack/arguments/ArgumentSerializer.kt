package com.github.alrabex.jetpack.arguments

import android.os.Bundle

/**
 * Reads and writes one type of value in a Bundle under a name.
 */
interface ArgumentSerializer<T> {
    fun getValue(bundle: Bundle, name: String): T

    fun putValue(bundle: Bundle, name: String, value: T)
}
