/*
 * Stores and reads Long arguments in a Bundle under a name; a missing key reads as 0.
 */
package com.github.alrabex.jetpack.arguments

import android.os.Bundle

internal object LongArgumentSerializer: ArgumentSerializer<Long> {
    override fun getValue(bundle: Bundle, name: String): Long {
        return bundle.getLong(name)
    }

    override fun putValue(bundle: Bundle, name: String, value: Long) {
        bundle.putLong(name, value)
    }
}
